package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * "Cameras not found, help us" form: "search again" waits until a camera count is chosen
 */
public class DialogShowListener implements DialogInterface.OnShowListener {
    public final DiscoveredCameraListActivity activity;
    public final AlertDialog dialog;

    public DialogShowListener(DiscoveredCameraListActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
