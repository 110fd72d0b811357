package com.talvovio.ipcamerarecorder;

public class PeriodicUpdater implements Runnable {
    public final CameraListFragment activity;

    public PeriodicUpdater(CameraListFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshCameras();
        activity.handler.postDelayed(this, 200);
    }
}
