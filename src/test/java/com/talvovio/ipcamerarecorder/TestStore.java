/*
 * Replaces the billing client for the app's `ProductStore`, so purchases can be tested with no
 * store connection. A price query answers synchronously with one `SkuDetails` per requested id,
 * priced at 4.99 EUR for `premium` and 47.99 EUR for any other id, and records the ids. Launching
 * the billing flow copies those ids into `launched` and at once reports one purchase to the
 * owner's `purchasesListener`. Setup finishes immediately, the client reports itself ready, and
 * the other calls do nothing or return OK with no purchases.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The test's store: answers the two subscriptions' prices and reports a bought one (with a signature of its own)
class TestStore extends BillingClient {
    /**
     * An unacknowledged `premium` purchase in state 0; it is parsed by `Purchase` together with
     * the signature given at launch.
     */
    static final String PURCHASE = "{\"orderId\":\"GPA.1234-5678\",\"packageName\":\"com.talvovio.cameracloud\","
            + "\"productId\":\"premium\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
            + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}";
    /**
     * Its `purchasesListener` is read only when a flow is launched.
     */
    final ProductStore owner;
    /**
     * Ids of the last price query, joined with commas.
     */
    String queried;
    /**
     * Set only by `launchBillingFlow`, from `queried`, not from the flow parameters.
     */
    String launched;

    TestStore(ProductStore owner) {
        this.owner = owner;
    }

    static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /**
     * `micros` is the price times one million; for example, 4.99 gives 4990000. The checked JSON
     * exception is rethrown unchecked.
     */
    static SkuDetails sku(String id, String price, long micros) {
        try {
            return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price
                    + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"EUR\"}");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        // The listener is called before this method returns, not on another thread.
        queried = String.join(",", params.getSkusList());
        for (String id : params.getSkusList()) {
            list.add(id.equals("premium") ? sku(id, "€4.99", 4990000) : sku(id, "€47.99", 47990000));
        }
        listener.onSkuDetailsResponse(ok(), list);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launched = queried;
        try {
            // The purchase update is delivered synchronously, inside the caller's
            // `launchBillingFlow` call.
            owner.purchasesListener.onPurchasesUpdated(ok(), Collections.singletonList(new Purchase(PURCHASE, "c2lnbmF0dXJl")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ok();
    }

    @Override public int getConnectionState() { return 2; }
    @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
    /**
     * Reports no owned purchases, so only the one from a launched flow is ever seen.
     */
    @Override public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(ok(), new ArrayList<>()); }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { }
    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
    @Override public void endConnection() { }
    @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
    /**
     * Setup completes at once with OK, on the calling thread.
     */
    @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(ok()); }
    @Override public boolean isReady() { return true; }
}
