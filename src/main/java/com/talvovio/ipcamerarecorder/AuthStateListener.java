/*
 * Callbacks for sign-in state: a foreground task has finished, the signed-in status changed (signed
 * in, signed out), and a login succeeded or failed.
 */
package com.talvovio.ipcamerarecorder;

public interface AuthStateListener {

    void onForegroundTaskFinished();

    void onSignedChanged(boolean signedIn, boolean signedOut);

    void onLoginCompleted(boolean success);
}
