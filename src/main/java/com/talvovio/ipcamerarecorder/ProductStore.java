package com.talvovio.ipcamerarecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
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
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProductStore {

    public interface BillingConnectionListener {
        void onConnected();
        void onError(h5.e_2 error);
        void onDisconnected();
    }

    public interface SkuDetailsCallback {
        void onSkuDetails(SkuDetails skuDetails);
        void onError(h5.e_2 error);
    }

    public interface PurchaseCallback {
    }

    public BillingClient billingClient;
    public PurchaseCallback purchaseCallback = null;

    public static boolean verifySignature(Purchase purchase) {
        String base64 = purchase.a;
        String sig = purchase.b;

        if ( (base64 != null) && (sig != null) ) {
            boolean result = false;

            PublicKey publicKey;
            try {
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
                IpCameraRecorderApp.log(Log.ERROR, "Security", "Invalid key specification.");
                throw new IllegalArgumentException(e);
            }

            byte[] signature;
            try {
                signature = Base64.decode(sig, Base64.DEFAULT);
            }
            catch (IllegalArgumentException e) {
                IpCameraRecorderApp.log(Log.ERROR, "Security", "Base64 decoding failed.");
                return false;
            }

            try {
                Signature sig2 = Signature.getInstance("SHA1withRSA");
                sig2.initVerify(publicKey);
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

    public h5.f_2 purchasesListener = new h5.f_2() {
        @Override
        public void a(h5.e_2 result1, List<Purchase> list) {
            if ( (result1.a == 0) && (list != null) ) {
                IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: skus: " + list.size());

                boolean premiumFound = false;
                for (Purchase item : list) {
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: sku: " + item.c());
                    if ( item.c().equals("premium") ) {
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: SKU_PREMIUM_1M purchased! Order ID: " +
                                item.a());
                        if (purchaseCallback != null)
                            ((PremiumPurchaseFragment) purchaseCallback).onPurchased(item);
                        purchaseCallback = null;
                        premiumFound = true;
                    }
                    if ( item.c().equals("premium_1y") ) {
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "onPurchasesUpdated: SKU_PREMIUM_1Y purchased! Order ID: " +
                                item.a());
                        if (purchaseCallback != null)
                            ((PremiumPurchaseFragment) purchaseCallback).onPurchased(item);
                        purchaseCallback = null;
                        premiumFound = true;
                    }
                }

                if ( !premiumFound ) {
                    IpCameraRecorderApp.log(Log.WARN, "ProductStore", "onPurchasesUpdated: Ok but no premium?");
                    if ( purchaseCallback != null ) {
                        PremiumPurchaseFragment premiumPurchaseFragment = (PremiumPurchaseFragment)purchaseCallback;
                        premiumPurchaseFragment.activity.progressPanel.spinner.cancel();

                        String errorMessage = premiumPurchaseFragment.activity.getString(R.string.purchase_error, 8);
                        IpCameraRecorderApp.webApiLogEvent(12, new StringBuilder().append("{\"error\": ").append(8)
                                .append("}").toString());
                        IpCameraRecorderApp.showOptionsDialog(premiumPurchaseFragment.activity,
                                errorMessage,
                                new PremiumPurchaseFragment.CloseListener(premiumPurchaseFragment),
                                R.string.close);
                    }
                }
            }
            else {
                IpCameraRecorderApp.log(Log.ERROR, "ProductStore",
                        new StringBuilder().append("onPurchasesUpdated: error: ").append(result1.a).toString());
                if ( purchaseCallback != null )
                    ((PremiumPurchaseFragment) purchaseCallback).onPurchaseError(result1);
            }
        }
    };

    public void connect(final BillingConnectionListener listener) {
        Context appContext = IpCameraRecorderApp.getAppContext();
        h5.f_2 updatesListener = purchasesListener;
        if (appContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (updatesListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        this.billingClient = new BillingClientImpl(null, appContext, updatesListener);
        h5.c_2 response = new h5.c_2() {
            @Override
            public void a(h5.e_2 result1) {
                if ( result1.a == 0 ) {
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "connect::onBillingSetupFinished: OK");
                    listener.onConnected();
                }
                else {
                    IpCameraRecorderApp.log(Log.ERROR, "ProductStore", new StringBuilder()
                            .append("connect::onBillingSetupFinished: error: ")
                            .append(result1.b)
                            .toString());
                    listener.onError(result1);
                }
            }
        };

        BillingClientImpl billingClient1 = (BillingClientImpl) this.billingClient;
        if (billingClient1.a()) {
            h5.e_2 responsex = h5.m_2.k;
            d8.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            response.a(responsex);
        } else {
            int state = billingClient1.a;
            if (state == 1) {
                h5.e_2 responsee = h5.m_2.d;
                d8.a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                response.a(responsee);
            } else if (state == 3) {
                h5.e_2 responsef = h5.m_2.l;
                d8.a_2.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                response.a(responsef);
            } else {
                billingClient1.a = 1;
                l4.a_2 broadcastManager = billingClient1.d;
                h5.p_2 receiver = (h5.p_2) broadcastManager.e;
                Context receiverContext = (Context) broadcastManager.d;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                if (!receiver.b) {
                    receiverContext.registerReceiver((h5.p_2) receiver.c.e, filter);
                    receiver.b = true;
                }
                d8.a_2.a("BillingClient", "Starting in-app billing setup.");
                billingClient1.g = new h5.l_2(billingClient1, response);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List queryIntentServices = billingClient1.e.getPackageManager().queryIntentServices(intent, 0);
                if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                    ServiceInfo serviceInfo = ((ResolveInfo) queryIntentServices.get(0)).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String serviceName = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && serviceName != null) {
                            ComponentName componentName = new ComponentName(packageName, serviceName);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(componentName);
                            intent2.putExtra("playBillingLibraryVersion", billingClient1.b);
                            if (billingClient1.e.bindService(intent2, billingClient1.g, 1)) {
                                d8.a_2.a("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            d8.a_2.b("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            d8.a_2.b("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                billingClient1.a = 0;
                d8.a_2.a("BillingClient", "Billing service unavailable on device.");
                h5.e_2 responseg = h5.m_2.c;
                response.a(responseg);
            }
        }
    }

    public void disconnect() {
        BillingClientImpl billingClient1 = (BillingClientImpl) this.billingClient;
        try {
            billingClient1.d.i();
            h5.l_2 serviceConnection = billingClient1.g;
            if (serviceConnection != null) {
                synchronized (serviceConnection.a) {
                    serviceConnection.c = null;
                    serviceConnection.b = true;
                }
            }
            if (billingClient1.g != null && billingClient1.f != null) {
                d8.a_2.a( "BillingClient", "Unbinding from service.");
                billingClient1.e.unbindService(billingClient1.g);
                billingClient1.g = null;
            }
            billingClient1.f = null;
            ExecutorService executorService = billingClient1.r;
            if (executorService != null) {
                executorService.shutdownNow();
                billingClient1.r = null;
            }
        } catch (Exception e) {
            d8.a_2.b("BillingClient", "There was an exception while ending connection: " + e);
        } finally {
            billingClient1.a = 3;
        }

        this.billingClient = null;
    }

    public void querySubscriptionSkuDetails(final SkuDetailsCallback skuDetailsCallback, List<String> arrayList) {
        ArrayList<String> params = new ArrayList<>(arrayList);

        BillingClient client = this.billingClient;
        h5.g_2 skuDetailsResponseListener = new h5.g_2() {
            @Override
            public void a(h5.e_2 responseCode, List<SkuDetails> list) {
                final SkuDetailsCallback callback = skuDetailsCallback;

                if (responseCode.a == 0) {
                    boolean premiumFound = false, premium1yFound = false;
                    for (SkuDetails skuDetails : list) {
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "getSubscriptionSkuDetails: sku: " + skuDetails.c());
                        if (!premiumFound && (skuDetails.c().equals("premium"))) {
                            callback.onSkuDetails(skuDetails);
                            premiumFound = true;
                        }
                        if (!premium1yFound && (skuDetails.c().equals("premium_1y"))) {
                            callback.onSkuDetails(skuDetails);
                            premium1yFound = true;
                        }
                    }

                    if (!premiumFound && !premium1yFound) {
                        IpCameraRecorderApp.log(Log.ERROR, "ProductStore", "getSubscriptionSkuDetails: no subscription to buy?");
                        h5.e_2 error = new h5.e_2();
                        error.a = 4;
                        error.b = "";
                        callback.onError(error);
                    }
                }
                else {
                    IpCameraRecorderApp.log(Log.ERROR, "ProductStore", new StringBuilder()
                            .append("getSubscriptionSkuDetails: failed: ")
                            .append(responseCode.a).toString());
                    callback.onError(responseCode);
                }
            }
        };

        BillingClientImpl billingClient1 = (BillingClientImpl) client;
        h5.e_2 responseh;
        if (!billingClient1.a()) {
            responseh = h5.m_2.l;
            skuDetailsResponseListener.a(responseh, null);
        } else if (TextUtils.isEmpty("subs")) {
            d8.a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
            responseh = h5.m_2.f;
            skuDetailsResponseListener.a(responseh, null);
        } else {
            ArrayList arrayList1 = new ArrayList();
            for (String sKUid: params) {
                if ( TextUtils.isEmpty(sKUid) ) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                arrayList1.add(new h5.o_2(sKUid));
            }

            Future<?> future = billingClient1.e(new com.android.billingclient.api.d_2(billingClient1, "subs", arrayList1, skuDetailsResponseListener), 30000, new h5.k_2(skuDetailsResponseListener));

            if (future == null) {
                responseh = billingClient1.b();
                skuDetailsResponseListener.a(responseh, null);
            }
        }
    }

    public static void verifySubscriptions() {
    	IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions");

        final ProductStore store = new ProductStore();

        store.connect(new ProductStore.BillingConnectionListener() {
            @Override
            public void onError(h5.e_2 error) {
                IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", new StringBuilder()
                        .append("verifySubscriptions onError: ")
                        .append(error.a).toString());

                store.disconnect();
            }

            @Override
            public void onConnected() {
                BillingClientImpl client = (BillingClientImpl) store.billingClient;
                Purchase.PurchasesResult result;
                if (!client.a()) {
                    result = new Purchase.PurchasesResult(h5.m_2.l, null);
                } else if (TextUtils.isEmpty("subs")) {
                    d8.a_2.b("BillingClient", "Please provide a valid SKU type.");
                    result = new Purchase.PurchasesResult(h5.m_2.f, null);
                } else {
                    Future<?> future = client.e(new com.android.billingclient.api.c_2(client, "subs"), 5000, null);
                    try {
                        result = (Purchase.PurchasesResult) future.get(5000, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | CancellationException e) {
                        result = new Purchase.PurchasesResult(h5.m_2.m, null);
                    } catch (Exception e) {
                        result = new Purchase.PurchasesResult(h5.m_2.j, null);
                    }
                }

                if ( result.a != null ) {
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions [" + result.a.size() + "] result: " + result.b.a);
                    for (Purchase purchase : result.a) {
                        boolean signatureResult = verifySignature(purchase);
                        int integer = purchase.c.optInt("purchaseState", 1);
                        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "Purchase: " + purchase.c() + " - " + purchase.a() +
                                ", state: " + (integer != 4 ? 1 : 2) +
                                ", acknowledged: " + purchase.c.optBoolean("acknowledged", true) +
                                ", verified: " + signatureResult);

                        if ( (integer != 4 ? 1 : 2) == 1 ) {
                            if (signatureResult) {// signature is OK

                                if ( !IpCameraRecorderApp.getAccountInfo().premium ) {
                                    // premium is not yet active, create an order
                                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "Add order");
                                    IpCameraRecorderApp.addOrder(
                                            2,
                                            purchase.c(), /* sku */
                                            purchase.a(), /* order ID */
                                            purchase.b(),  /* purchase token */
                                            IpCameraRecorderApp.getAppContext().getPackageName());
                                }

                                if ( !purchase.c.optBoolean("acknowledged", true) ) {
                                    // acknowledge purchase
                                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "Acknowledge purchase");

                                    h5.a_2 params = new h5.a_2();
                                    String purchaseToken = purchase.b();
                                    if (purchaseToken == null) {
                                        throw new IllegalArgumentException("Purchase token must be set");
                                    } else {
                                        params.a = purchaseToken;

                                        /* do the acknowledge */
                                        BillingClient billingClient = store.billingClient;
                                        AcknowledgePurchaseListener listener = new AcknowledgePurchaseListener();

                                        BillingClientImpl billingClient1 = (BillingClientImpl) billingClient;
                                        h5.e_2 responsef;
                                        if (!billingClient1.a()) {
                                            responsef = h5.m_2.l;
                                            listener.a(responsef);
                                        } else if (TextUtils.isEmpty(params.a)) {
                                            d8.a_2.b("BillingClient", "Please provide a valid purchase token.");
                                            responsef = h5.m_2.i;
                                            listener.a(responsef);
                                        } else if (!billingClient1.l) {
                                            responsef = h5.m_2.b;
                                            listener.a(responsef);
                                        } else if ((Future) billingClient1.e(new h5.h_2(billingClient1, params, listener), 30000, new h5.k_2(listener)) == null) {
                                            listener.a(billingClient1.b());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions [null] result: " + result.b.a);
                }
            }

            @Override
            public void onDisconnected() {
                IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "verifySubscriptions onDisconnect");
            }
        });
    }

}
