/*
 * Runnable that calls syncCameraImageParams on the activity and then reposts itself on uiHandler
 * every 200 ms, repeating until it is removed from that handler.
 */
package com.talvovio.ipcamerarecorder;

public class CameraListPoller implements Runnable {

    public final DiscoveredCameraListActivity activity;

    public CameraListPoller(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.syncCameraImageParams();
        activity.uiHandler.postDelayed(this, 200);
    }
}
