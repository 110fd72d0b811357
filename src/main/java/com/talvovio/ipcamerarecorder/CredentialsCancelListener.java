package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

/**
 * Cancel button of the camera credentials dialog: leaves the camera's credentials as they are
 */
public class CredentialsCancelListener implements DialogInterface.OnClickListener {
    public final DiscoveredCameraListActivity activity;

    public CredentialsCancelListener(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
