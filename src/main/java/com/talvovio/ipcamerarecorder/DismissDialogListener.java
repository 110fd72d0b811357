/*
 * Dialog button handler that only dismisses its dialog; the activity passed to the constructor is
 * not kept.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(DiscoveredCameraListActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
