/*
 * Runnable that copies a query result's code and message into a new BillingResult, then passes it
 * and the result's item list to the listener's SkuDetailsCallback.
 */
package app.billing;

import com.talvovio.ipcamerarecorder.BillingHelper.SkuDetailsCallback;

import java.util.List;

public final class ResultDispatcher implements Runnable {
    public final com.android.billingclient.api.d_2 listener;
    public final QueryResult payload;

    public ResultDispatcher(com.android.billingclient.api.d_2 aListener, QueryResult aPayload) {
        this.listener = aListener;
        this.payload = aPayload;
    }

    @Override
    public final void run() {
        // Invoke the listener callback
        BillingResult mResult = new BillingResult();
        // The listener's field c must implement SkuDetailsCallback, or the cast below throws.
        mResult.responseCode = payload.responseCode;
        mResult.debugMessage = (String) payload.debugMessage;
        ((SkuDetailsCallback) listener.c).onSkuDetailsResult(mResult, (List) payload.items);
    }
}
