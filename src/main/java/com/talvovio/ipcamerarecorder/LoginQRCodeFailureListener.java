/*
 * On a QR-code login failure, logs the exception only while the session still has an activity,
 * then always clears the session's busy flag.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public class LoginQRCodeFailureListener implements OnFailureListener {

    public final LoginSession holder;

    public LoginQRCodeFailureListener(LoginSession holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(Exception exception) {
        LoginQRCodeActivity activity = (LoginQRCodeActivity) holder.activity;
        if (activity != null) {
            IpCameraRecorderApp.log(Log.ERROR, "LoginQRCodeActivity",
                    "onQRCodeFailure: " + exception.toString());
        }
        holder.busy = false;
    }
}
