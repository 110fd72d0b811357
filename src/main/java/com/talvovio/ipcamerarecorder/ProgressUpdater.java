package com.talvovio.ipcamerarecorder;

// Refreshes the event player's image and position every 100 ms while it is resumed
public class ProgressUpdater implements Runnable {
    public final EventPlayerActivity activity;

    public ProgressUpdater(EventPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshPlayback();
        activity.handler.postDelayed(this, 100);
    }
}
