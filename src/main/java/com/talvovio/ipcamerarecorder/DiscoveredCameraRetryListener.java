/*
 * Dialog callback that stops camera discovery in the DiscoveryHandler's activity on any click; the
 * click position is ignored.
 */
package com.talvovio.ipcamerarecorder;

public class DiscoveredCameraRetryListener implements IpCameraRecorderApp.PermissionCallback {
    public final DiscoveredCameraListActivity.DiscoveryHandler holder;

    public DiscoveredCameraRetryListener(DiscoveredCameraListActivity.DiscoveryHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(int position) {
        holder.activity.stopDiscoveringCameras();
    }
}
