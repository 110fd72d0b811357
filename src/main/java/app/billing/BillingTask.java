package app.billing;

import android.os.Bundle;
import android.os.RemoteException;

import billingutil.BundleHelper;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Billing service call run as a {@link Callable}. The same class is reused for several
 * billing operations, discriminated by an integer {@code taskType} tag:
 *
 * <ul>
 *   <li>{@code taskType = 0} &ndash; requests a purchase intent (API version 3) for the given
 *       {@link SkuDetails}.</li>
 *   <li>{@code taskType = 1} &ndash; submits a purchase token (API version 9) and posts the
 *       response to the main thread.</li>
 *   <li>{@code taskType = 2} &ndash; requests a subscription intent (API version 5) using the
 *       values of a {@link SkuQueryState}.</li>
 * </ul>
 */
public final class BillingTask implements Callable {

    public final com.android.billingclient.api.b_2 billingClient;

    public final int taskType;

    /**
     * The first task argument; its runtime type depends on {@code taskType} (e.g. {@link SkuDetails}, {@link PurchaseToken}).
     */
    public final Object argument1;

    /**
     * The second task argument; its runtime type depends on {@code taskType} (e.g. {@link SkuQueryState}, {@link PurchaseResponseListener}).
     */
    public final Object argument2;

    public BillingTask(com.android.billingclient.api.b_2 aClient, PurchaseToken aTask, PurchaseResponseListener aListener) {
        this.taskType = 1;
        this.billingClient = aClient;
        argument1 = aTask;
        this.argument2 = aListener;
    }

    public BillingTask(com.android.billingclient.api.b_2 aClient, SkuQueryState aTask, SkuDetails aTaskType) {
        this.taskType = 2;
        this.billingClient = aClient;
        argument1 = aTaskType;
        argument2 = aTask;
    }

    public BillingTask(com.android.billingclient.api.b_2 aClient, SkuDetails aTask, String aSkuDetailsList) {
        this.taskType = 0;
        this.billingClient = aClient;
        this.argument1 = aTask;
        this.argument2 = aSkuDetailsList;
    }

    @Override
    public final Object call() throws RemoteException {
        switch (this.taskType) {
            case 0:
                return this.billingClient.f.requestPurchaseIntent(3, this.billingClient.e.getPackageName(), ((SkuDetails) this.argument1).c(), ((String) this.argument2), null);
            case 1:
                Bundle response;
                try {
                    String packageName = this.billingClient.e.getPackageName();
                    String purchaseToken = ((PurchaseToken) this.argument1).token;
                    String libraryVersion = this.billingClient.b;
                    int ignored = BundleHelper.version;
                    Bundle extraParams = new Bundle();
                    extraParams.putString("playBillingLibraryVersion", libraryVersion);
                    response = this.billingClient.f.submitPurchaseToken(9, packageName, purchaseToken, extraParams);
                } catch (Exception error) {
                    com.android.billingclient.api.b_2.c(this.billingClient, new ListenerNotifier(this, error));
                    return null;
                }

                int responseCode = BundleHelper.getResponseCode(response, "BillingClient");
                String debugMessage = BundleHelper.getDebugMessage(response, "BillingClient");
                com.android.billingclient.api.b_2.c(this.billingClient, new ResponseNotifier(this, responseCode, debugMessage));
                return null;
            default:
                return this.billingClient.f.requestSubscriptionIntent(5, this.billingClient.e.getPackageName(), Arrays.asList(new String[]{((SkuQueryState) this.argument2).pageToken}), ((SkuDetails) this.argument1).c(), "subs", null);
        }
    }
}
