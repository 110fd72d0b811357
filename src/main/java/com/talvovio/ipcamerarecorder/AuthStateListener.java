/*
 * Callbacks for sign-in state: a foreground task has finished, the signed-in status changed (with
 * whether that followed a login), and a login succeeded or failed.
 */
package com.talvovio.ipcamerarecorder;

public interface AuthStateListener {

    void onForegroundTaskFinished();

    void onSignedChanged(boolean hasSignedIn, boolean afterLogin);

    void onLoginCompleted(boolean success);
}
