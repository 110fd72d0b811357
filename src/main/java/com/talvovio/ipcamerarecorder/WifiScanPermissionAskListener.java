/*
 * Permission callback for the discovered-camera list: any click logs and requests the location
 * permission with request code 2, where WifiPermissionAskListener uses 1, so the caller can tell
 * which prompt produced the result.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

/**
 * Asks for permission to scan for Wifi networks.
 */
public class WifiScanPermissionAskListener implements IpCameraRecorderApp.PermissionCallback {
    public final DiscoveredCameraListActivity activity;

    public WifiScanPermissionAskListener(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int position) {
        IpCameraRecorderApp.log(Log.DEBUG, "DiscoveredCameraListAct",
                "checkConnectedWifiPermission: ask for missing permission");
        LocationPermissionChecker.requestPermission(activity, 2);
    }
}
