/*
 * Fills the activity's price info from SKU details, one callback per product. "premium" sets the
 * monthly fields. "premium_1y" sets the annual fields plus a localized per-month figure. Each
 * matching branch then calls updatePrices. Other product ids are ignored, and errors are only
 * logged.
 */
package com.talvovio.ipcamerarecorder;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.text.NumberFormat;
import java.util.Currency;

public class SubscriptionDetailsCallback implements ProductStore.SkuDetailsCallback
{
    public final PurchaseActivity activity;

    public SubscriptionDetailsCallback(PurchaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(SkuDetails skuDetails)
    {
        if (skuDetails.getSku().equals("premium"))
        {
            activity.priceInfo.monthlyPrice = skuDetails.getPrice();
            // The price in micros is divided by 1,000,000, so 4,990,000 becomes 4.99.
            activity.priceInfo.monthlyPriceValue = (double)skuDetails.getPriceAmountMicros() / 1000000.0;
            // Both branches write currencyCode, so whichever product arrives last sets it.
            activity.priceInfo.currencyCode = skuDetails.getPriceCurrencyCode();

            IpCameraRecorderApp.log(3, "PurchaseActivity", "getSubscriptionDetails: " + skuDetails.getSku()
                    + " - " + activity.priceInfo.monthlyPrice
                    + " / month");
            activity.updatePrices();
        }
        if (skuDetails.getSku().equals("premium_1y"))
        {
            activity.priceInfo.annualPrice = skuDetails.getPrice();
            activity.priceInfo.annualPriceValue = (double)skuDetails.getPriceAmountMicros() / 1000000.0;
            activity.priceInfo.currencyCode = skuDetails.getPriceCurrencyCode();

            IpCameraRecorderApp.log(3, "PurchaseActivity", "getSubscriptionDetails: " + skuDetails.getSku()
                    + " - " + activity.priceInfo.annualPrice
                    + " / year");

            // Annual price per month, in the app's locale.
            try
            {
                NumberFormat format = NumberFormat.getCurrencyInstance(IpCameraRecorderApp.defaultLocale);
                Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
                format.setCurrency(currency);
                // Divides the annual value by 12 and formats it in the app locale. For example,
                // 47,990,000 gives 47.99 / 12 ≈ 3.999, shown as 4.00 in the given currency.
                activity.priceInfo.annualPricePerMonth = format.format((double) skuDetails.getPriceAmountMicros() / 1000000.0 / 12.0);
            }
            catch (Exception e)
            {
                // If the currency code is rejected, annualPricePerMonth keeps its previous value,
                // and updatePrices still runs below.
                IpCameraRecorderApp.log(6, "PurchaseActivity", e.toString());
            }

            activity.updatePrices();
        }
    }

    @Override
    public void onError(BillingResult result)
    {
        IpCameraRecorderApp.log(6, "PurchaseActivity", "getSubscriptionDetails: error: " + result.getResponseCode());
    }
}
