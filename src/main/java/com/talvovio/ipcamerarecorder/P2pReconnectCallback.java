package com.talvovio.ipcamerarecorder;

import com.talvovio.cameracloud.R;

public class P2pReconnectCallback implements WifiConnector.ConnectionCallback {
    public final DiscoveredCameraListActivity activity;

    public P2pReconnectCallback(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        if (activity.discoveryViewModel.cancelled)
            return;
        activity.hideSearchingFrame();
        IpCameraRecorderApp.log(3, "DiscoveredCameraListAct", "reconnectToP2pCameraWifiAndReconfigure: " + activity.discoveryViewModel.p2pCameraSsid + " connected!");
        DiscoveredCameraListActivity.reconfigureP2pCameraWifi(activity);
    }

    @Override
    public void onConnectFailed(int error) {
        if (activity.discoveryViewModel.cancelled)
            return;
        activity.hideSearchingFrame();
        IpCameraRecorderApp.log(3, "DiscoveredCameraListAct", "reconnectToP2pCameraWifiAndReconfigure: " + activity.discoveryViewModel.p2pCameraSsid + " failed: " + error);
        IpCameraRecorderApp.showOptionsDialog(activity,
                activity.getString(R.string.p2p_camera_wifi_connection_failed) + ": " + activity.discoveryViewModel.p2pCameraSsid,
                new IpCameraRecorderApp.ButtonClickListener() {
                    @Override
                    public void onClick(int index) {
                        activity.stopDiscoveringCameras();
                    }
                }, R.string.ok);
    }
}
