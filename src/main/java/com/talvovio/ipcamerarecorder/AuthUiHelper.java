/*
 * notifySignedChanged has an empty body, so calling it has no effect on the listener.
 */
package com.talvovio.ipcamerarecorder;

public final class AuthUiHelper {
    public static void notifySignedChanged(AuthStateListener listener, boolean signedIn) {
    }
}
