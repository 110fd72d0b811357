/*
 * Wraps the Play Billing client for premium subscriptions. connect builds a BillingClient bound to
 * purchasesListener and reports setup through a BillingConnectionListener;
 * querySubscriptionSkuDetails fetches details for the "premium" and "premium_1y" SKUs; purchase
 * results arrive in purchasesListener, which reports them to purchaseCallback. The billingClient
 * field is shared state that connect sets and disconnect clears, so queries work only between the
 * two calls. verifySubscriptions is a standalone pass that opens its own store, checks each
 * existing subscription's signature, adds an order while the account is not yet premium, and
 * acknowledges unacknowledged purchases.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talvovio.cameracloud.R;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class ProductStore {

    /**
     * Receives the outcome of connect: onConnected or onError once setup finishes, and
     * onDisconnected if the service connection drops later.
     */
    public interface BillingConnectionListener {
        void onConnected();
        void onError(BillingResult error);
        void onDisconnected();
    }

    /**
     * Receives the results of querySubscriptionSkuDetails: onSkuDetails at most once per
     * recognised SKU, or a single onError.
     */
    public interface SkuDetailsCallback {
        void onSkuDetails(SkuDetails skuDetails);
        void onError(BillingResult error);
    }

    /**
     * purchasesListener casts this callback to PremiumPurchaseFragment, so only that type can be
     * assigned without a ClassCastException.
     */
    public interface PurchaseCallback {
        void onPurchaseSuccess(Purchase purchase);
        void onPurchaseUpdated(BillingResult result);
    }

    /**
     * Null until connect runs and null again after disconnect; every instance method here
     * dereferences it, so connect must come first.
     */
    public BillingClient billingClient;
    /**
     * Cleared right after a premium purchase is reported, so each assignment receives at most one
     * onPurchaseSuccess.
     */
    public PurchaseCallback purchaseCallback = null;

    /**
     * Checks that the purchase's original JSON was signed with SHA1withRSA by the RSA public key
     * below. Returns false when the JSON or the signature is null, when the signature is not valid
     * Base64, or when verification fails or throws. A malformed key, by contrast, throws
     * IllegalArgumentException.
     */
    public static boolean verifySignature(Purchase purchase) {
        String base64 = purchase.getOriginalJson();
        String sig = purchase.getSignature();

        if ( (base64 != null) && (sig != null) ) {
            boolean result = false;

            PublicKey publicKey;
            try {
                // Base64-encoded X.509 public key, which KeyFactory parses into an RSA PublicKey.
                String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoVL7l4dIr4Y0KEaLLT6jANsn9St7ecoPCgNdtBkK/+AqdHL1PFwk+XAmryOxlM0VIB0ZfmjXwpSER3M5erJes2KP90f67DA70bsZ2nHflc5q6abE7Y9tQ3qAlkMWkJY+Kmz0RS2YkWgs4My9+MxTDiFJbfNoeaMTrRO/9r4DXTQPCx2YtRm7q/pA6BBvWKqt47UHqQZzzB4ubAOCpkOGI8ulhBNK0FU0edQH/ukBhpGpUMjLjZf6vDgt44/NOpCqdBpWX14RsajfgwMsbn3GwRZBabCtD5+RFUunyBQjZlkmdcKmD/x9l13CvGSRaxr1UasKlLeG8eKfPylECb+YZwIDAQAB";
                byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            }
            catch (NoSuchAlgorithmException e) {
                // This is unexpected
                throw new RuntimeException(e);
            }
            catch (InvalidKeySpecException e) {
                // Unlike the checks below, this case throws instead of returning false, so callers
                // get an exception for a bad key.
                IpCameraRecorderApp.log(Log.ERROR, "Security", "Invalid key specification.");
                throw new IllegalArgumentException(e);
            }

            byte[] signature;
            try {
                signature = Base64.decode(sig, Base64.DEFAULT);
            }
            catch (IllegalArgumentException e) {
                // Base64.decode throws IllegalArgumentException on malformed input, and that
                // counts as a failed verification.
                IpCameraRecorderApp.log(Log.ERROR, "Security", "Base64 decoding failed.");
                return false;
            }

            try {
                Signature sig2 = Signature.getInstance("SHA1withRSA");
                sig2.initVerify(publicKey);
                // The signature covers the exact JSON string, turned into bytes by
                // String.getBytes(), so the text must reach this point unchanged.
                sig2.update(base64.getBytes());

                if (sig2.verify(signature)) {
                    result = true;
                } else {
                    IpCameraRecorderApp.log(Log.ERROR, "Security", "Signature verification failed.");
                }
            }
            catch (NoSuchAlgorithmException e) {
                IpCameraRecorderApp.log(Log.ERROR, "Security", "NoSuchAlgorithmException.");
            }
            catch (InvalidKeyException e) {
                IpCameraRecorderApp.log(Log.ERROR, "Security", "Invalid key specification.");
            }
            catch (SignatureException e) {
                IpCameraRecorderApp.log(Log.ERROR, "Security", "Signature exception.");
            }

            return result;
        }
        else {
            IpCameraRecorderApp.log(Log.ERROR, "Security", "Purchase verification failed: missing data.");
        }

        return false;
    }

    /**
     * Receives every purchase update from the BillingClient built in connect. On response code 0
     * with a list, each purchase whose SKUs include "premium" or "premium_1y" goes to
     * purchaseCallback. If none match, the waiting purchase screen's spinner is cancelled and an
     * error dialog is shown. Any other result goes to onPurchaseUpdated.
     */
    public PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result1, List<Purchase> list) {
            if ( (result1.getResponseCode() == 0) && (list != null) ) {
                IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: skus: " + list.size());

                boolean premiumFound = false;
                for (Purchase item : list) {
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: sku: " + item.getSkus());
                    // List.contains matches whole SKU strings, so "premium_1y" does not satisfy
                    // this check; the next block handles it.
                    if ( item.getSkus().contains("premium") ) {
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: SKU_PREMIUM_1M purchased! Order ID: " +
                                item.getOrderId());
                        if (purchaseCallback != null)
                            ((PremiumPurchaseFragment) purchaseCallback).onPurchaseSuccess(item);
                        // Once the callback is nulled, a second matching purchase in the same
                        // list, or any later update, is not reported to it.
                        purchaseCallback = null;
                        premiumFound = true;
                    }
                    if ( item.getSkus().contains("premium_1y") ) {
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: SKU_PREMIUM_1Y purchased! Order ID: " +
                                item.getOrderId());
                        if (purchaseCallback != null)
                            ((PremiumPurchaseFragment) purchaseCallback).onPurchaseSuccess(item);
                        purchaseCallback = null;
                        premiumFound = true;
                    }
                }

                // Example: a successful update that holds only some other SKU leaves premiumFound
                // false and shows purchase_error with code 8.
                if ( !premiumFound ) {
                    IpCameraRecorderApp.log(Log.WARN, "ProductStore", "onPurchasesUpdated: Ok but no premium?");
                    if ( purchaseCallback != null ) {
                        PremiumPurchaseFragment premiumPurchaseFragment = (PremiumPurchaseFragment)purchaseCallback;
                        premiumPurchaseFragment.activity.progressPanel.spinner.cancel();

                        // The same code 8 goes into the message and the logged event, so the two
                        // match.
                        String errorMessage = premiumPurchaseFragment.activity.getString(R.string.purchase_error, 8);
                        IpCameraRecorderApp.webApiLogEvent(12, new StringBuilder().append("{\"error\": ").append(8)
                                .append("}").toString());
                        IpCameraRecorderApp.showOptionsDialog(premiumPurchaseFragment.activity,
                                errorMessage,
                                new PurchaseCloseListener(premiumPurchaseFragment),
                                R.string.close);
                    }
                }
            }
            else {
                // Covers every non-zero code, user cancellation included; the callback decides how
                // to present it.
                IpCameraRecorderApp.log(Log.ERROR, "ProductStore",
                        new StringBuilder().append("onPurchasesUpdated: error: ").append(result1.getResponseCode()).toString());
                if ( purchaseCallback != null )
                    ((PremiumPurchaseFragment) purchaseCallback).onPurchaseUpdated(result1);
            }
        }
    };

    /**
     * Builds a new BillingClient with pending purchases enabled and starts connecting; the result
     * reaches listener asynchronously.
     */
    public void connect(final BillingConnectionListener listener) {
        Context appContext = IpCameraRecorderApp.getAppContext();
        PurchasesUpdatedListener updatesListener = purchasesListener;
        // Both checks run before the client is built, so a failure leaves billingClient as it was.
        if (appContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (updatesListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // Purchase updates arrive only for this client, through purchasesListener.
        this.billingClient = BillingClient.newBuilder(appContext).setListener(updatesListener).enablePendingPurchases().build();
        BillingClientStateListener response = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result1) {
                // Only response code 0, the billing library's OK, counts as connected; any other
                // code goes to onError with the full result.
                if ( result1.getResponseCode() == 0 ) {
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "connect::onBillingSetupFinished: OK");
                    listener.onConnected();
                }
                else {
                    IpCameraRecorderApp.log(Log.ERROR, "ProductStore", new StringBuilder()
                            .append("connect::onBillingSetupFinished: error: ")
                            .append(result1.getDebugMessage())
                            .toString());
                    listener.onError(result1);
                }
            }

            // Called if the service connection drops after setup; no reconnect is attempted here.
            @Override
            public void onBillingServiceDisconnected() {
                listener.onDisconnected();
            }
        };

        this.billingClient.startConnection(response);
    }

    /**
     * billingClient must be non-null, so call this only after connect; any later query needs a new
     * connect.
     */
    public void disconnect() {
        this.billingClient.endConnection();

        this.billingClient = null;
    }

    /**
     * Queries subscription details for the given SKUs on the current client, which must already be
     * connected; the list is copied into the request. Details for "premium" and "premium_1y" are
     * each delivered once through onSkuDetails, in response order. If neither comes back, onError
     * gets a built result with response code 4.
     */
    public void querySubscriptionSkuDetails(final SkuDetailsCallback skuDetailsCallback, List<String> arrayList) {
        ArrayList<String> params = new ArrayList<>(arrayList);

        BillingClient client = this.billingClient;
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> list) {
                final SkuDetailsCallback callback = skuDetailsCallback;

                if (responseCode.getResponseCode() == 0) {
                    boolean premiumFound = false, premium1yFound = false;
                    // Other SKUs in the response are only logged, and the found flags keep a
                    // duplicate entry from reporting the same SKU twice.
                    for (SkuDetails skuDetails : list) {
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "getSubscriptionSkuDetails: sku: " + skuDetails.getSku());
                        if (!premiumFound && (skuDetails.getSku().equals("premium"))) {
                            callback.onSkuDetails(skuDetails);
                            premiumFound = true;
                        }
                        if (!premium1yFound && (skuDetails.getSku().equals("premium_1y"))) {
                            callback.onSkuDetails(skuDetails);
                            premium1yFound = true;
                        }
                    }

                    // Example: asking for ["premium"] and getting an empty list lands here, so the
                    // caller still gets exactly one callback.
                    if (!premiumFound && !premium1yFound) {
                        IpCameraRecorderApp.log(Log.ERROR, "ProductStore", "getSubscriptionSkuDetails: no subscription to buy?");
                        BillingResult error = BillingResult.newBuilder()
                                .setResponseCode(4)
                                .setDebugMessage("").build();
                        callback.onError(error);
                    }
                }
                else {
                    IpCameraRecorderApp.log(Log.ERROR, "ProductStore", new StringBuilder()
                            .append("getSubscriptionSkuDetails: failed: ")
                            .append(responseCode.getResponseCode()).toString());
                    callback.onError(responseCode);
                }
            }
        };

        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(params)
                .setType(BillingClient.SkuType.SUBS).build(), skuDetailsResponseListener);
    }

    /**
     * One-off check of existing subscriptions, using its own ProductStore and no purchase screen.
     * Only purchases in PURCHASED state with a valid signature are acted on; pending or unverified
     * ones are only logged.
     */
    public static void verifySubscriptions() {
    	IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions");

        final ProductStore store = new ProductStore();

        store.connect(new ProductStore.BillingConnectionListener() {
            @Override
            public void onError(BillingResult error) {
                IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", new StringBuilder()
                        .append("verifySubscriptions onError: ")
                        .append(error.getResponseCode()).toString());

                // Ends the connection of the store created above.
                store.disconnect();
            }

            @Override
            public void onConnected() {
                BillingClient client = store.billingClient;
                // queryPurchases returns its result directly rather than through a listener, so
                // the loop below can run inside onConnected.
                Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.SUBS);

                if ( result.getPurchasesList() != null ) {
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions [" + result.getPurchasesList().size() + "] result: " + result.getResponseCode());
                    for (Purchase purchase : result.getPurchasesList()) {
                        boolean signatureResult = verifySignature(purchase);
                        int integer = purchase.getPurchaseState();
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "Purchase: " + purchase.getSkus() + " - " + purchase.getOrderId() +
                                ", state: " + integer +
                                ", acknowledged: " + purchase.isAcknowledged() +
                                ", verified: " + signatureResult);

                        if ( integer == Purchase.PurchaseState.PURCHASED ) {
                            if (signatureResult) {// signature is OK

                                // addOrder receives only the first SKU of the purchase, with its
                                // order ID, token and package name, and getAccountInfo is read
                                // again for each purchase.
                                if ( !IpCameraRecorderApp.getAccountInfo().premium ) {
                                    // premium is not yet active, create an order
                                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "Add order");
                                    IpCameraRecorderApp.addOrder(
                                            2,
                                            purchase.getSkus().get(0), /* sku */
                                            purchase.getOrderId(), /* order ID */
                                            purchase.getPurchaseToken(),  /* purchase token */
                                            IpCameraRecorderApp.getAppContext().getPackageName());
                                }

                                // Acknowledgement does not depend on the order step, so a purchase
                                // on an already premium account is still acknowledged if needed.
                                if ( !purchase.isAcknowledged() ) {
                                    // acknowledge purchase
                                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "Acknowledge purchase");

                                    String purchaseToken = purchase.getPurchaseToken();
                                    // A null token throws IllegalArgumentException out of
                                    // onConnected, so the remaining purchases in the loop are not
                                    // processed.
                                    if (purchaseToken == null) {
                                        throw new IllegalArgumentException("Purchase token must be set");
                                    } else {
                                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchaseToken).build();

                                        /* do the acknowledge */
                                        BillingClient billingClient = store.billingClient;
                                        // The result goes to AcknowledgePurchaseCallback; the loop
                                        // does not wait for it.
                                        AcknowledgePurchaseCallback listener = new AcknowledgePurchaseCallback();
                                        billingClient.acknowledgePurchase(params, listener);
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // A null list is only logged, so no order or acknowledgement happens.
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions [null] result: " + result.getResponseCode());
                }
            }

            @Override
            public void onDisconnected() {
                IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions onDisconnect");
            }
        });
    }

}
