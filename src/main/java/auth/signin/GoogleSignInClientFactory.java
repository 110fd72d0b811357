/*
 * Creates the client for the Google sign-in API from the options that the API supplies, handing
 * the context, looper, settings and callbacks to f_2 unchanged.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import b7.f_2;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class GoogleSignInClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(final Context context, final Looper looper, final com.google.android.gms.common.internal.c_2 clientSettings, final Object options, final com.google.android.gms.common.api.c_2.a_2 connectionCallbacks, final com.google.android.gms.common.api.c_2.b_2 connectionFailedListener) {
		// Options of any other type throw ClassCastException here.
		final GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions)options;
		return new f_2(context, looper, clientSettings, googleSignInOptions, connectionCallbacks, connectionFailedListener);
	}
}
