/*
 * Builds, at class initialization, the API descriptor named "Auth.GOOGLE_SIGN_IN_API", pairing
 * GoogleSignInClientFactory with a new client key.
 */
package auth.signin;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import s5.h_2;

public final class GoogleSignInApi {
	@RecentlyNonNull
	public static final com.google.android.gms.common.api.a_2<GoogleSignInOptions> GOOGLE_SIGN_IN_API;

	static {
		com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
		final GoogleSignInClientFactory clientFactory = new GoogleSignInClientFactory();
		// Reading ProxyApi's fields first runs ProxyApi's static initializer, so the proxy
		// descriptor exists before this one.
		final com.google.android.gms.common.api.a_2<ProxyOptions> proxyApi = ProxyApi.PROXY_API;
		GOOGLE_SIGN_IN_API = new com.google.android.gms.common.api.a_2<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API", clientFactory, clientKey);
		final h_2 proxyConfig = ProxyApi.proxyConfig;
	}
}
