/*
 * Empty type used for the session's screen; the scan handler casts it to the QR login activity.
 */
package com.talvovio.ipcamerarecorder;

public interface LoginView {
}
