/*
 * Creates the proxy API's client as an s7.a_2, passing every argument through and casting the
 * options to ProxyOptions, which throws ClassCastException for any other type.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

public final class ProxyClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(final Context context, final Looper looper, final com.google.android.gms.common.internal.c_2 clientSettings, final Object apiOptions, final com.google.android.gms.common.api.c_2.a_2 connectionCallbacks, final com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
		return new s7.a_2(context, looper, clientSettings, (ProxyOptions)apiOptions, connectionCallbacks, connectionFailedListener);
	}
}
