/*
 * Follows sign-in for the main activity. On sign-in the progress message changes to preparing the
 * configuration. When login completes, whatever the result, the dialog is dismissed, this listener
 * is scheduled for removal and the activity checks its intent extras.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;

import com.talvovio.cameracloud.R;

public class MainActivityStateListener implements AuthStateListener {

    public final MainActivity activity;

    public MainActivityStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {
        if (signedIn) {
            Activity activity = this.activity;
            IpCameraRecorderApp.updateProgressMessage(activity, activity.getString(R.string.preparing_configuration));
        }
    }

    @Override
    public void onForegroundTaskFinished() {
    }

    @Override
    public void onLoginCompleted(boolean success) {
        IpCameraRecorderApp.dismissProgressDialog();
        IpCameraRecorderApp.removeStatusListenerLater(this);
        activity.checkIntentExtras();
    }
}
