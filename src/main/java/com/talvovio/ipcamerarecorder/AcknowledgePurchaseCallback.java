/*
 * Logs field a of the billing result when a purchase acknowledgement response arrives, and does
 * nothing else.
 */
package com.talvovio.ipcamerarecorder;

public class AcknowledgePurchaseCallback implements h5.b_2
{
    @Override
    public void a(h5.e_2 billingResult)
    {
        IpCameraRecorderApp.log(3, "ProductStore", "AcknowledgePurchaseResponse: " + billingResult.a);
    }
}
