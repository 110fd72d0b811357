/*
 * Logs each broadcast delivered to it at debug level and takes no other action, ignoring the
 * intent's contents.
 */
package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppUpgradedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IpCameraRecorderApp.log(Log.DEBUG, "AppUpgradedReceiver", "onReceive");
    }
}
