package com.talvovio.ipcamerarecorder;

public final class DiscoveredCameraAction implements DiscoveredCameraListActivity.SearchCallback {
    public final int action;
    public final DiscoveredCameraListActivity activity;

    @Override
    public final void cancel() {
        switch (action) {
            case 0:
                activity.progress = 50;
                return;
            case 1:
                activity.refresh();
                return;
            case 2:
                DiscoveredCameraListActivity.stopSearch(activity);
                return;
            case 3:
                DiscoveredCameraListActivity.stopSearch(activity);
                return;
            case 4:
                DiscoveredCameraListActivity.stopSearch(activity);
                return;
            default:
                activity.progress = 50;
                return;
        }
    }

    public DiscoveredCameraAction(DiscoveredCameraListActivity discoveredCameraListActivity, int i) {
        this.action = i;
        this.activity = discoveredCameraListActivity;
    }
}
