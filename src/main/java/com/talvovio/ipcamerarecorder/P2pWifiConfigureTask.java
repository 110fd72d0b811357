/*
 * Polls the app's P2P WiFi configuration state every 200 ms by reposting itself on the activity's
 * poll handler. When configuration succeeds, it shows a restoring-WiFi frame that
 * P2pConfiguredCallback can cancel, and starts a WifiRestoreWaiter on a new handler. When it
 * fails, it refreshes the camera list, hides the frame and shows the status code in a dialog.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.util.Log;

import com.talvovio.cameracloud.R;

public class P2pWifiConfigureTask implements Runnable {
    public final DiscoveredCameraListActivity activity;

    public P2pWifiConfigureTask(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int status = IpCameraRecorderApp.getP2pWifiConfigureState();
        // 1: still configuring, 3: configured, anything else: failed
        if (status == 1)
            activity.pollHandler.postDelayed(this, 200);
        else if (status == 3) {
            IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "P2P camera configured!");
            IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "waitForRestoreUserWifi");
            activity.showSearchingFrame(new P2pConfiguredCallback(activity),
                    activity.getString(R.string.restoring_wifi_connection));
            // The attempt counter is zeroed before the waiter first runs.
            activity.wifiRestoreAttempts = 0;
            Handler handler = new Handler();
            handler.postDelayed(new WifiRestoreWaiter(activity, handler), 200);
        } else {
            IpCameraRecorderApp.log(Log.ERROR, "DiscoveredCameraListAct", "P2P camera configure failed! " + status);
            activity.updateCameraList();
            activity.hideSearchingFrame();
            IpCameraRecorderApp.showOptionsDialog(activity,
                    activity.getString(R.string.p2p_cameera_wifi_configure_failed) + " (" + status + ")",
                    new IpCameraRecorderApp.ButtonClickListener() {
                        @Override
                        public void onClick(int index) {
                            // Pressing OK ends the flow through the view model's finish listener.
                            activity.discoveryViewModel.finishListener.onFinished();
                        }
                    },
                    R.string.ok);
        }
    }
}
