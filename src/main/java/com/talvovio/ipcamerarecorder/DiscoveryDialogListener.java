/*
 * Dialog button handler that asks the activity for a host and, once that reports it has finished,
 * shows the add-camera dialog again for the same activity.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

public class DiscoveryDialogListener implements DialogInterface.OnClickListener {
    public final DiscoveredCameraListActivity activity;

    public DiscoveryDialogListener(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.askForHost( new OnFinishedListener() {
            @Override
            public void onFinished() {
                DiscoveredCameraListActivity.showAddCameraDialog(activity);
            }
        });
    }
}
