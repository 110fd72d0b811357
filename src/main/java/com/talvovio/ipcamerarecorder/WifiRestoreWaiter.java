/*
 * Polls every 200 ms until the device is on a Wi-Fi network other than the camera's. It then hides
 * the searching frame, refreshes the camera list and stops camera discovery.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.util.Log;

public class WifiRestoreWaiter implements Runnable {

    public final DiscoveredCameraListActivity activity;
    public final Handler handler;

    public WifiRestoreWaiter(DiscoveredCameraListActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        String ssid = WifiStateReceiver.getWifiSsid(this.activity.getApplicationContext());
        // Keeps waiting while Wi-Fi is down, while the SSID is unknown, or while it still equals
        // the camera's network.
        if (!WifiStateReceiver.isWifiConnected() || ssid == null || ssid.equals(this.activity.discoveryViewModel.cameraWifiSsid)) {
            ++this.activity.wifiRestoreAttempts;
            // At exactly the 25th failed poll, about 5 s in, it asks once to rejoin the user's
            // network; polling goes on after that with no limit. The counter lives on the
            // activity.
            if (this.activity.wifiRestoreAttempts == 25) {
                IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "waitForRestoreUserWifi: timeout, reconnecting to user WiFi: " + this.activity.discoveryViewModel.userWifiSsid);
                WifiConnector.connect(this.activity.getApplicationContext(), this.activity.discoveryViewModel.userWifiSsid, this.activity.discoveryViewModel.userWifiPassword, null);
            }
            this.handler.postDelayed(this, 200L);
            return;
        }
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "waitForRestoreUserWifi: connected to " + WifiStateReceiver.getWifiSsid(this.activity.getApplicationContext()));
        this.activity.hideSearchingFrame();
        this.activity.updateCameraList();
        this.activity.stopDiscoveringCameras();
    }
}
