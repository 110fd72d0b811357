/*
 * Continues a subscription purchase after ProductStore has looked up the SKU details. On success
 * it launches the billing flow on manager.billingClient for the stored activity; on failure it
 * logs the response code and passes the BillingResult to the purchase callback. Only the launch
 * code of the flow is logged here.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

public class SubscriptionPurchaseCallback implements ProductStore.SkuDetailsCallback {
    public final ProductStore manager;
    public final Activity activity;
    public final ProductStore.PurchaseCallback callback;

    public SubscriptionPurchaseCallback(ProductStore manager, Activity activity, ProductStore.PurchaseCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onError(BillingResult billingResult) {
        // The callback is cast to PremiumPurchaseFragment, so any other PurchaseCallback type
        // makes this throw ClassCastException.
        IpCameraRecorderApp.log(Log.ERROR, "ProductStore", "buySubscription::getSubscriptionSkuDetails: error: " + billingResult.getResponseCode());
        ((PremiumPurchaseFragment) callback).onPurchaseUpdated(billingResult);
    }

    @Override
    public void onSkuDetails(SkuDetails details) {
        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "buySubscription::getSubscriptionSkuDetails: : " + details.getSku());

        // Launch the billing flow on the billing client; it reports failures to the purchases listener
        BillingResult result = manager.billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());

        // This code only shows whether the flow could start; the purchase outcome does not come
        // back through this method.
        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "buySubscription::getSubscriptionSkuDetails:launchBillingFlow: "+result.getResponseCode());
    }
}
