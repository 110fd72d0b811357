/*
 * Permission callback for the discovered-camera list: any click, whatever the position, logs and
 * requests the location permission with request code 1; WifiScanPermissionAskListener does the same
 * with code 2, so the two results can be told apart.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

/**
 * Asks for permission to get connected Wifi SSID.
 */
public class WifiPermissionAskListener implements IpCameraRecorderApp.PermissionCallback {
    public final DiscoveredCameraListActivity activity;

    public WifiPermissionAskListener(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int position) {
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct",
                "checkConnectedWifiPermission: ask for missing permission");
        LocationPermissionChecker.requestPermission(activity, 1);
    }
}
