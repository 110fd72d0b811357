/*
 * A dialog click listener that restarts camera discovery on the held activity, whichever button is
 * pressed.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;

public class RetryDiscoveryListener implements DialogInterface.OnClickListener
{
    public final DiscoveredCameraListActivity activity;

    public RetryDiscoveryListener(DiscoveredCameraListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.searchForCameras();
    }
}
