/*
 * Receives the billing outcome of a premium purchase started from PurchaseActivity. Both callbacks
 * first close activity.purchaseData.session and then log an event through webApiLogEvent. A
 * success sends a JSON record of the order, registers it with addOrder and finishes the activity.
 * A failing update instead shows a dialog whose close button finishes the activity through
 * PurchaseCloseListener. The price passed in is used only in the success record.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.talvovio.cameracloud.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumPurchaseFragment implements ProductStore.PurchaseCallback {
    public final double price;
    public final PurchaseActivity activity;

    public PremiumPurchaseFragment(PurchaseActivity activity, double price) {
        this.activity = activity;
        this.price = price;
    }

    @Override
    public void onPurchaseUpdated(BillingResult result) {
        activity.purchaseData.session.close();
        String errorMessage = null;
        // Codes 1 and 7 finish without a dialog, and only 1 logs event 11; code 2 gets the
        // service-connection message, and every other code gets purchase_error formatted with that
        // code.
        switch (result.getResponseCode()) {
            case 1:
                IpCameraRecorderApp.webApiLogEvent(11, "");
                activity.finish();
                return;
            case 7:
                activity.finish();
                return;
            case 2:
                errorMessage = activity.getString(R.string.service_connection_error);
                break;
        }
        if (errorMessage == null) {
            errorMessage = activity.getString(R.string.purchase_error, result.getResponseCode());
        }
        // The payload carries the raw code, so code 3 gives {"error": 3}.
        IpCameraRecorderApp.webApiLogEvent(12,
                "{\"error\": " + result.getResponseCode() + "}");
        IpCameraRecorderApp.showOptionsDialog(activity, errorMessage,
                new PurchaseCloseListener(this), R.string.close);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged; the object built so far is still sent below.
        try {
            jsonObject.put("product_id", 2);
            // The sku, order id and token go into this record and, in the same order, into
            // addOrder below.
            jsonObject.put("product_sku", purchase.getSkus().get(0));
            jsonObject.put("product_price", price);
            jsonObject.put("currency", activity.purchaseData.currency);
            jsonObject.put("verified", ProductStore.verifySignature(purchase));
            jsonObject.put("order_id", purchase.getOrderId());
            jsonObject.put("purchase_token", purchase.getPurchaseToken());
            jsonObject.put("source", activity.purchaseData.source);
        } catch (JSONException e) {
            e.printStackTrace();
            IpCameraRecorderApp.log(Log.ERROR, "PurchaseActivity",
                    "buyPremium: LOG_EVENT_TYPE_PURCHASE_SUCCEEDED JSON error: " + e.toString());
        }
        IpCameraRecorderApp.webApiLogEvent(10,
                jsonObject.toString());
        IpCameraRecorderApp.addOrder(2,
                purchase.getSkus().get(0), purchase.getOrderId(), purchase.getPurchaseToken(), activity.getPackageName());
        activity.purchaseData.session.close();
        activity.finish();
        IpCameraRecorderApp.log(Log.DEBUG, "PurchaseActivity",
                "buyPremium:onSuccess - purchased!");
    }
}
