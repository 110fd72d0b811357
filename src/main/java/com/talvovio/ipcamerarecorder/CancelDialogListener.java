package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

/**
 * {@code DialogInterface.OnClickListener} for cancel button
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(DiscoveredCameraListActivity parent) {
    }

    // Just cancel the dialog
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
