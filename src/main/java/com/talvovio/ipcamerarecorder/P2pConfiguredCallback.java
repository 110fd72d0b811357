/*
 * Cancel action for the restoring-WiFi frame: it hides the frame and sets the view model's
 * cancelled flag, which P2pReconnectCallback checks before it acts.
 */
package com.talvovio.ipcamerarecorder;

public class P2pConfiguredCallback implements DiscoveredCameraListActivity.SearchCallback {
    public final DiscoveredCameraListActivity activity;

    public P2pConfiguredCallback(DiscoveredCameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        activity.hideSearchingFrame();
        activity.discoveryViewModel.cancelled = true;
    }
}
