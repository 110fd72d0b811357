/*
 * Maps integer codes to texts from the app's resources. getMessage uses the app context for cloud
 * error codes. getConnectionStateText uses the caller's context for connection states. For both,
 * unknown values fall back to a formatted text that includes the number itself.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;

import com.talvovio.cameracloud.R;

// Texts for the cloud's error codes and for a camera's connection state
public class ErrorMessages {
    public static String getMessage(int code) {
        Context context = IpCameraRecorderApp.getAppContext();
        switch (code) {
            case 0:
                return context.getString(R.string.error_none);
            case 101:
                return context.getString(R.string.error_auth_failed);
            case 105:
                return context.getString(R.string.error_account_not_found);
            case 106:
                return context.getString(R.string.error_account_exists);
            case 107:
                return context.getString(R.string.error_wrong_password);
            case 108:
                return context.getString(R.string.error_oauth_account_not_found);
            case 109:
                return context.getString(R.string.error_oauth_account_exists);
            default:
                // An unlisted code, such as 999, is passed as the format argument of the
                // unknown-error text.
                return context.getString(R.string.error_unknown, code);
        }
    }

    // 0 not connected (off), 1 connecting, 2 credentials needed, 3 connected, 4 unreachable
    public static String getConnectionStateText(Context context, int connectionState) {
        switch (connectionState) {
            case 0:
                return context.getString(R.string.connection_state_not_connected);
            case 1:
                return context.getString(R.string.connection_state_connecting);
            case 2:
                return context.getString(R.string.connection_state_credentials);
            case 3:
                return context.getString(R.string.connection_state_connected);
            case 4:
                return context.getString(R.string.connection_state_unreachable);
            default:
                // An unlisted state, such as 7, is passed as the format argument of the error
                // text.
                return context.getString(R.string.connection_state_error, connectionState);
        }
    }
}
