package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.os.Handler;

import strings.LogBuilder;

public class WifiRestoreWaiter implements Runnable {

    public final DiscoveredCameraListActivity activity;
    public final Handler handler;

    public WifiRestoreWaiter(DiscoveredCameraListActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        String ssid = WifiUtils.getWifiSsid(this.activity.getApplicationContext());
        if (!WifiUtils.isWifiConnected() || ssid == null || ssid.equals(this.activity.discoveryViewModel.cameraSsid)) {
            ++this.activity.wifiRestoreAttempts;
            if (this.activity.wifiRestoreAttempts == 25) {
                IpCameraRecorderApp.log(3, "DiscoveredCameraListAct", LogBuilder.of("waitForRestoreUserWifi: timeout, reconnecting to user WiFi: ").append(this.activity.discoveryViewModel.userSsid).toString());
                Context applicationContext = this.activity.getApplicationContext();
                SignInViewModel discoveryViewModel = this.activity.discoveryViewModel;
                WifiConnector.connect(applicationContext, discoveryViewModel.userSsid, discoveryViewModel.userPassword, null);
            }
            this.handler.postDelayed(this, 200L);
            return;
        }
        IpCameraRecorderApp.log(3, "DiscoveredCameraListAct", LogBuilder.of("waitForRestoreUserWifi: connected to ").append(WifiUtils.getWifiSsid(this.activity.getApplicationContext())).toString());
        this.activity.hideSearchingFrame();
        this.activity.updateCameraList();
        this.activity.stopDiscoveringCameras();
    }
}
