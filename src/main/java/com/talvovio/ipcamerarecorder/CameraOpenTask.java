/*
 * Opens a hardware camera by index, stores it in holder.camera and then wakes one thread waiting
 * on the holder's monitor. Any exception from Camera.open leaves the camera null and is logged, so
 * the waiter must check for null. notify is called inside synchronized because Java requires the
 * caller to hold the monitor.
 */
package com.talvovio.ipcamerarecorder;

import android.hardware.Camera;
import android.util.Log;

public class CameraOpenTask implements Runnable {
    public final CameraController.CameraSessionManager.CameraThread holder;
    public final int cameraIndex;

    public CameraOpenTask(CameraController.CameraSessionManager.CameraThread holder, int cameraIndex) {
        this.holder = holder;
        this.cameraIndex = cameraIndex;
    }

    @Override
    public void run() {
        try {
            holder.camera = Camera.open(cameraIndex);
        } catch (Exception e) {
            holder.camera = null;
            IpCameraRecorderApp.log(Log.ERROR, "InternalCamera",
                    "CameraHandlerThread:openCamera - Camera.open exception: "
                            + e.getMessage());
        }
        synchronized (holder) {
            holder.notify();
        }
    }
}
