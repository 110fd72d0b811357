/*
 * A search callback whose cancel behaviour depends on the integer action code given at
 * construction, applied to the stored activity.
 */
package com.talvovio.ipcamerarecorder;

public final class DiscoveredCameraAction implements DiscoveredCameraListActivity.SearchCallback {
    public final int action;
    public final DiscoveredCameraListActivity activity;

    @Override
    public final void cancel() {
        // Code 0 and any unknown code set the activity's pollCount to 50, code 1 cancels the P2P
        // search, and codes 2, 3 and 4 all call cancelP2pCamera.
        switch (action) {
            case 0:
                activity.pollCount = 50;
                return;
            case 1:
                activity.cancelSearchP2pCamera();
                return;
            case 2:
                DiscoveredCameraListActivity.cancelP2pCamera(activity);
                return;
            case 3:
                DiscoveredCameraListActivity.cancelP2pCamera(activity);
                return;
            case 4:
                DiscoveredCameraListActivity.cancelP2pCamera(activity);
                return;
            default:
                activity.pollCount = 50;
                return;
        }
    }

    public DiscoveredCameraAction(DiscoveredCameraListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
