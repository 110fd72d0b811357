/*
 * Mutable holder of SKU query parameters; of these, BillingTask reads only pageToken, for its
 * subscription-intent request.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/** Request parameters read by {@link BillingTask}. */
public class SkuQueryState {
    public String packageName;
    public String skuType;
    public String skuList;
    public boolean hasMore;
    public String pageToken;
    public ArrayList<SkuDetails> skuDetailsList;
    public boolean optionEnabled;
    public int pageCount = 0;
}
