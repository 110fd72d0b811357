package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppUpgradedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IpCameraRecorderApp.log(3, "AppUpgradedReceiver", "onReceive");
    }
}
