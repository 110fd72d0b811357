/*
 * Builds, at class initialization, the descriptor named "Auth.PROXY_API" with ProxyClientFactory
 * and a new client key, plus an h_2 constructed with 1.
 */
package auth.signin;

import s5.h_2;

public final class ProxyApi {
	public static final com.google.android.gms.common.api.a_2<ProxyOptions> PROXY_API;
	public static final h_2 proxyConfig;

	static {
		com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
		final ProxyClientFactory clientFactory = new ProxyClientFactory();
		PROXY_API = new com.google.android.gms.common.api.a_2<ProxyOptions>("Auth.PROXY_API", clientFactory, clientKey);
		proxyConfig = new h_2(1);
	}
}
