/*
 * A dialog button handler that sets the next trial notice from the trial expiry in the given
 * WebApiMobileStatus, then closes the activity's trial dialog.
 */
package com.talvovio.ipcamerarecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class TrialNoticeDismissListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final WebApiMobileStatus status;

    public TrialNoticeDismissListener(MainActivity activity, WebApiMobileStatus status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Calculate the next notification time: 3 days before trial expiry
        long nextNotification = status.trialExpire - 259200000L;

        // Update the trial next notice time
        TalvoVioCore.setTrialNextNotice(nextNotification);

        // The activity's reference is cleared even if no dialog was open, so later code sees no
        // trial dialog either way.
        AlertDialog trialDialog = activity.trialDialog;
        if (trialDialog != null) {
            trialDialog.dismiss();
        }
        activity.trialDialog = null;
    }
}
