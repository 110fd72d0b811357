/*
 * A broadcast receiver whose only action on delivery is a debug log entry; the static helper
 * switches its manifest component on or off through PackageManager, so it only receives broadcasts
 * while enabled.
 */
package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {
  public static void setReceiverEnabled(Context context, boolean enable) {
    ComponentName receiver = new ComponentName(context, BootCompletedReceiver.class);
    PackageManager pm = context.getPackageManager();
    // DONT_KILL_APP keeps the running process alive when this setting changes.
    pm.setComponentEnabledSetting(
        receiver,
        enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    IpCameraRecorderApp.log(Log.DEBUG, "BootCompletedReceiver", "onReceive");
  }
}
