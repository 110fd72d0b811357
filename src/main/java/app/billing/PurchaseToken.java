/*
 * Holds one purchase-token string, which BillingTask reads when submitting a token.
 */
package app.billing;

public final class PurchaseToken {
    public String token;
}
