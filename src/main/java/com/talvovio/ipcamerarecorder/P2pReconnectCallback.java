/*
 * Handles the result of reconnecting to a P2P camera's WiFi network. On success it hides the
 * progress frame and starts reconfiguring the camera's WiFi. On failure it hides the frame and
 * shows an OK dialog that stops camera discovery.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

import com.talvovio.cameracloud.R;

public class P2pReconnectCallback implements WifiConnector.ConnectionCallback {
    public final DiscoveredCameraListActivity activity;

    public P2pReconnectCallback(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        // Once the user has cancelled, a late result is dropped, so no frame change, dialog or
        // reconfiguration happens.
        if (activity.discoveryViewModel.cancelled)
            return;
        activity.hideSearchingFrame();
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "reconnectToP2pCameraWifiAndReconfigure: " + activity.discoveryViewModel.cameraWifiSsid + " connected!");
        DiscoveredCameraListActivity.reconfigureP2pCameraWifi(activity);
    }

    @Override
    public void onConnectFailed(int error) {
        if (activity.discoveryViewModel.cancelled)
            return;
        activity.hideSearchingFrame();
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct", "reconnectToP2pCameraWifiAndReconfigure: " + activity.discoveryViewModel.cameraWifiSsid + " failed: " + error);
        IpCameraRecorderApp.showOptionsDialog(activity,
                activity.getString(R.string.p2p_camera_wifi_connection_failed, activity.discoveryViewModel.cameraWifiSsid),
                new IpCameraRecorderApp.ButtonClickListener() {
                    @Override
                    public void onClick(int index) {
                        // Discovery stops only after the user presses OK.
                        activity.stopDiscoveringCameras();
                    }
                }, R.string.ok);
    }
}
