/*
 * Receives a sign-in outcome: a token and email, or failure details.
 */
package com.talvovio.ipcamerarecorder;

public interface ResultCallback {

	void onFail(boolean canceled, String info, int provider);

	void onSignIn(String token, String email, int provider);
}
