/*
 * Dialog button handler that starts a web login with the pairing device's email and password held
 * in activity.systemState, prepares the activity for login and shows a progress dialog.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

import com.talvovio.cameracloud.R;

public class LoginDialogListener implements DialogInterface.OnClickListener {
    public final UseCaseActivity activity;

    public LoginDialogListener(UseCaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpCameraRecorderApp.webApiLogin(activity.systemState.pairingDeviceUserEmail, activity.systemState.pairingDeviceUserPassword);
        IpCameraRecorderApp.prepareLogin(activity);
        IpCameraRecorderApp.showProgressDialog(activity, activity.getString(R.string.logging_in));
    }
}
