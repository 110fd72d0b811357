/*
 * Responds to any broadcast it receives by having the app recompute its data storage paths;
 * nothing is read from the intent.
 */
package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import static com.talvovio.ipcamerarecorder.IpCameraRecorderApp.log;

public class MediaMountedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        log(Log.DEBUG, "MediaMountedReceiver", "onReceive");

        IpCameraRecorderApp.updateAppDataPaths();
    }
}
