/*
 * Refreshes the camera list, then reposts itself on the fragment's handler, so it repeats every
 * 200 ms until removed from that handler.
 */
package com.talvovio.ipcamerarecorder;

public class PeriodicUpdater implements Runnable {
    public final CameraListFragment fragment;

    public PeriodicUpdater(CameraListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshCameras();
        fragment.handler.postDelayed(this, 200);
    }
}
