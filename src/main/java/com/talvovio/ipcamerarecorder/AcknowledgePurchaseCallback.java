/*
 * Logs the response code of the billing result when a purchase acknowledgement response arrives,
 * and does nothing else.
 */
package com.talvovio.ipcamerarecorder;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class AcknowledgePurchaseCallback implements AcknowledgePurchaseResponseListener
{
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {
        IpCameraRecorderApp.log(3, "ProductStore", "AcknowledgePurchaseResponse: " + billingResult.getResponseCode());
    }
}
