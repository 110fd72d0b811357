/*
 * When discovery finishes, asks the DiscoveryHandler's activity to refresh its camera list; it
 * keeps the handler and reads its activity field only at call time.
 */
package com.talvovio.ipcamerarecorder;

public class DiscoveredCameraRefreshListener implements OnFinishedListener {
    public final DiscoveredCameraListActivity.DiscoveryHandler holder;

    public DiscoveredCameraRefreshListener(DiscoveredCameraListActivity.DiscoveryHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onFinished() {
        holder.activity.updateCameraList();
    }
}
