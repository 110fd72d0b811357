package app.billing;

/**
 * Result of a billing call: a response code and a debug-message string.
 */
public final class BillingResult {
    public int responseCode;
    public String debugMessage;
}
