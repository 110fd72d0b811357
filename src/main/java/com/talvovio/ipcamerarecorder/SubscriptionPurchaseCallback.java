package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingResponse;
import billing.BuyIntentTask;
import billing.PurchaseFlowParams;
import billing.StandardResponses;
import billingutil.BillingLog;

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
    public void onError(BillingResponse billingResult) {
        IpCameraRecorderApp.log(Log.ERROR, "ProductStore", "buySubscription::getSubscriptionSkuDetails: error: " + billingResult.responseCode);
        ((PremiumPurchaseFragment) callback).onPurchaseError(billingResult);
    }

    @Override
    public void onSkuDetails(SkuDetails details) {
        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "buySubscription::getSubscriptionSkuDetails: : " + details.getSku());

        PurchaseFlowParams purchaseParams = new PurchaseFlowParams();
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(details);

        if (skuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }

        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }

        if (skuDetailsList.size() > 1) {
            SkuDetails skuDetails = skuDetailsList.get(0);
            String type = skuDetails.getType();

            for (SkuDetails skuDetails1 : skuDetailsList) {
                if (!type.equals("play_pass_subs") && !skuDetails1.getType().equals("play_pass_subs") && !type.equals(skuDetails1.getType())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }

            String packageName = skuDetails.e();

            for (SkuDetails skuDetails1 : skuDetailsList) {
                if (!type.equals("play_pass_subs") && !skuDetails1.getType().equals("play_pass_subs") && !packageName.equals(skuDetails1.e())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }

        boolean hasSkuPackage = false;

        if (!skuDetailsList.get(0).e().isEmpty()) {
            hasSkuPackage = true;
        }

        purchaseParams.hasSkuPackageName = hasSkuPackage;
        purchaseParams.accountId = null;
        purchaseParams.profileId = null;
        purchaseParams.oldSku = null;
        purchaseParams.oldSkuPurchaseToken = null;
        purchaseParams.prorationMode = 0;
        purchaseParams.skuDetailsList = skuDetailsList;
        purchaseParams.vrPurchaseFlow = false;

        // Launch the billing flow on the billing client, reporting failures back to it
        BillingClientImpl billingClient = (BillingClientImpl) manager.billingClient;
        BillingResponse result;

        launch:
        {
            if (!billingClient.isReady()) {
                result = StandardResponses.SERVICE_DISCONNECTED;
                billingClient.d(result);
                break launch;
            }

            ArrayList<SkuDetails> flowSkuDetails = new ArrayList<>();
            flowSkuDetails.addAll(purchaseParams.skuDetailsList);
            SkuDetails firstSkuDetails = flowSkuDetails.get(0);
            String skuType = firstSkuDetails.getType();

            if (skuType.equals("subs") && !billingClient.h) {
                BillingLog.logWarning("BillingClient", "Current client doesn't support subscriptions.");
                result = StandardResponses.SUBSCRIPTIONS_NOT_SUPPORTED;
                billingClient.d(result);
                break launch;
            }

            String oldSku = purchaseParams.oldSku;
            if (oldSku != null && !billingClient.i) {
                BillingLog.logWarning("BillingClient", "Current client doesn't support subscriptions update.");
                result = StandardResponses.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
                billingClient.d(result);
                break launch;
            }

            boolean hasExtraParams = purchaseParams.vrPurchaseFlow || purchaseParams.accountId != null
                    || purchaseParams.profileId != null || purchaseParams.prorationMode != 0
                    || purchaseParams.hasSkuPackageName;
            if (hasExtraParams && !billingClient.k) {
                BillingLog.logWarning("BillingClient", "Current client doesn't support extra params for buy intent.");
                result = StandardResponses.EXTRA_PARAMS_NOT_SUPPORTED;
                billingClient.d(result);
                break launch;
            }

            if (flowSkuDetails.size() > 1 && !billingClient.p) {
                BillingLog.logWarning("BillingClient", "Current client doesn't support multi-item purchases.");
                result = StandardResponses.MULTI_ITEM_NOT_SUPPORTED;
                billingClient.d(result);
                break launch;
            }

            String skuList = "";
            for (int i = 0; i < flowSkuDetails.size(); i++) {
                skuList = skuList + flowSkuDetails.get(i);
                if (i < flowSkuDetails.size() - 1) {
                    skuList = skuList.concat(", ");
                }
            }

            BillingLog.logInfo("BillingClient", "Constructing buy intent for " + skuList + ", item type: " + skuType);

            Future<?> future;
            if (billingClient.k) {
                boolean pendingPurchasesSupported = billingClient.l;
                boolean pendingPurchasesEnabled = billingClient.q;

                Bundle extraParams = new Bundle();
                extraParams.putString("playBillingLibraryVersion", billingClient.b);

                if (purchaseParams.prorationMode != 0) {
                    extraParams.putInt("prorationMode", purchaseParams.prorationMode);
                }
                if (!TextUtils.isEmpty(purchaseParams.accountId)) {
                    extraParams.putString("accountId", purchaseParams.accountId);
                }
                if (!TextUtils.isEmpty(purchaseParams.profileId)) {
                    extraParams.putString("obfuscatedProfileId", purchaseParams.profileId);
                }
                if (purchaseParams.vrPurchaseFlow) {
                    extraParams.putBoolean("vr", true);
                }
                if (!TextUtils.isEmpty(purchaseParams.oldSku)) {
                    extraParams.putStringArrayList("skusToReplace",
                            new ArrayList<>(Arrays.asList(new String[]{purchaseParams.oldSku})));
                }
                if (!TextUtils.isEmpty(purchaseParams.oldSkuPurchaseToken)) {
                    extraParams.putString("oldSkuPurchaseToken", purchaseParams.oldSkuPurchaseToken);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("oldSkuPurchaseId", null);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("paymentsPurchaseParams", null);
                }
                if (pendingPurchasesSupported && pendingPurchasesEnabled) {
                    extraParams.putBoolean("enablePendingPurchases", true);
                }

                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                ArrayList<String> offerIdTokens = new ArrayList<>();
                ArrayList<String> offerIds = new ArrayList<>();
                ArrayList<Integer> offerTypes = new ArrayList<>();
                boolean hasOfferIdToken = false;
                boolean hasOfferId = false;
                boolean hasOfferType = false;

                int count = flowSkuDetails.size();
                for (int i = 0; i < count; i++) {
                    SkuDetails skuDetails = flowSkuDetails.get(i);
                    if (!skuDetails.b.optString("skuDetailsToken").isEmpty()) {
                        skuDetailsTokens.add(skuDetails.b.optString("skuDetailsToken"));
                    }

                    String offerIdToken = "";
                    try {
                        offerIdToken = new JSONObject(skuDetails.a).optString("offer_id_token");
                    } catch (JSONException e) {
                        // malformed JSON leaves the token empty
                    }
                    String offerId = skuDetails.b.optString("offer_id");
                    int offerType = skuDetails.b.optInt("offer_type");

                    offerIdTokens.add(offerIdToken);
                    hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                    offerIds.add(offerId);
                    hasOfferId |= !TextUtils.isEmpty(offerId);
                    offerTypes.add(Integer.valueOf(offerType));
                    hasOfferType |= offerType != 0;
                }

                if (!skuDetailsTokens.isEmpty()) {
                    extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                }
                if (hasOfferIdToken) {
                    if (!billingClient.n) {
                        result = StandardResponses.OFFER_ID_TOKEN_NOT_SUPPORTED;
                        billingClient.d(result);
                        break launch;
                    }
                    extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                }
                if (hasOfferId) {
                    extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                }
                if (hasOfferType) {
                    extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                }

                boolean hasSkuPackageName;
                if (!TextUtils.isEmpty(firstSkuDetails.e())) {
                    extraParams.putString("skuPackageName", firstSkuDetails.e());
                    hasSkuPackageName = true;
                } else {
                    hasSkuPackageName = false;
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("accountName", null);
                }

                if (flowSkuDetails.size() > 1) {
                    ArrayList<String> additionalSkus = new ArrayList<>(flowSkuDetails.size() - 1);
                    ArrayList<String> additionalSkuTypes = new ArrayList<>(flowSkuDetails.size() - 1);
                    for (int i = 1; i < flowSkuDetails.size(); i++) {
                        additionalSkus.add(flowSkuDetails.get(i).getSku());
                        additionalSkuTypes.add(flowSkuDetails.get(i).getType());
                    }
                    extraParams.putStringArrayList("additionalSkus", additionalSkus);
                    extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                }

                if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                    String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                    extraParams.putString("proxyPackage", proxyPackage);
                    try {
                        extraParams.putString("proxyPackageVersion",
                                billingClient.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        extraParams.putString("proxyPackageVersion", "package not found");
                    }
                }

                int apiVersion = billingClient.o && hasSkuPackageName ? 15 : billingClient.l ? 9 : purchaseParams.vrPurchaseFlow ? 7 : 6;
                future = billingClient.e(new com.android.billingclient.api.f_2(billingClient, apiVersion, firstSkuDetails, skuType, purchaseParams, extraParams), 5000L, null);
            } else if (oldSku != null) {
                future = billingClient.e(new BuyIntentTask(billingClient, purchaseParams, firstSkuDetails), 5000L, null);
            } else {
                future = billingClient.e(new BuyIntentTask(billingClient, firstSkuDetails, skuType), 5000L, null);
            }

            try {
                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int buyResponseCode = BillingLog.getResponseCode(buyIntentBundle, "BillingClient");
                String debugMessage = BillingLog.getDebugMessage(buyIntentBundle, "BillingClient");
                if (buyResponseCode != 0) {
                    BillingLog.logWarning("BillingClient", "Unable to buy item, Error response code: " + buyResponseCode);
                    result = new BillingResponse();
                    result.responseCode = buyResponseCode;
                    result.debugMessage = debugMessage;
                    billingClient.d(result);
                    break launch;
                }
                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                activity.startActivity(intent);
            } catch (TimeoutException | CancellationException e) {
                BillingLog.logWarning("BillingClient", "Time out while launching billing flow: ; for sku: " + skuList + "; try to reconnect");
                result = StandardResponses.TIMEOUT;
                billingClient.d(result);
                break launch;
            } catch (Exception e) {
                BillingLog.logWarning("BillingClient", "Exception while launching billing flow: ; for sku: " + skuList + "; try to reconnect");
                result = StandardResponses.SERVICE_DISCONNECTED;
                billingClient.d(result);
                break launch;
            }
            result = StandardResponses.OK;
        }

        IpCameraRecorderApp.log(Log.DEBUG, "ProductStore", "buySubscription::getSubscriptionSkuDetails:launchBillingFlow: "+result.responseCode);
    }
}
