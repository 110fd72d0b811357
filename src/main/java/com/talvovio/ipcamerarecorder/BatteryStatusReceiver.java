package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for battery status changes; logs the battery level and charging state.
 */
public class BatteryStatusReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    int battery = BatteryStatus.getLevel(context);
    boolean charging = BatteryStatus.isCharging(context);
    IpCameraRecorderApp.log(Log.DEBUG, "BatteryStatusReceiver",
            "Battery: " + battery + ", " + (charging ? "charging" : "discharging"));
  }
}
