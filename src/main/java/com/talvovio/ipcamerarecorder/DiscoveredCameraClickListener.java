/*
 * Stops camera discovery on the list screen it was built with whenever the dialog button it is
 * attached to is pressed, whatever button index arrives.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

public class DiscoveredCameraClickListener implements DialogInterface.OnClickListener {
    public final DiscoveredCameraListActivity activity;

    public DiscoveredCameraClickListener(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stopDiscoveringCameras();
    }
}
