/*
 * Options type of the proxy API; it carries no data.
 */
package auth.signin;

public final class ProxyOptions implements com.google.android.gms.common.api.a_2.d_2 {
}
