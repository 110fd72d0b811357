/*
 * When the progress dialog is cancelled, dismisses it and schedules removal of the activity's
 * configuration status listener.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

public class MainActivityCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;

    public MainActivityCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        IpCameraRecorderApp.dismissProgressDialog();
        IpCameraRecorderApp.removeStatusListenerLater(this.activity.configCallback);
    }
}
