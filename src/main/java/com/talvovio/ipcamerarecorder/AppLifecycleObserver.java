/*
 * Tracks whether the app is in the foreground from lifecycle start and stop events, logging each
 * transition to the web API and refreshing the app status. On every return to the foreground it
 * also reopens each enabled camera of type 4 whose internal device id equals this device's id.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

class AppLifecycleObserver implements LifecycleObserver {

    /**
     * Static flag written only by the two event handlers and read through isInForeground.
     */
    public static boolean inForeground;

    public AppLifecycleObserver() {
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        IpCameraRecorderApp.log(Log.DEBUG, "AppLifecycleObserver", "onEnterBackground");
        inForeground = false;
        IpCameraRecorderApp.webApiLogEvent(3, "");
        IpCameraRecorderApp.updateAppStatus();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        IpCameraRecorderApp.log(Log.DEBUG, "AppLifecycleObserver", "onEnterForeground");
        inForeground = true;
        IpCameraRecorderApp.webApiLogEvent(2, "");
        IpCameraRecorderApp.updateAppStatus();
        CounterHolder.counter = 0;

        for (IpCamera ipCamera : IpCameraRecorderApp.cameras) {
            if (ipCamera.enabled
                && ipCamera.cameraType == 4
                && ipCamera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId)) {
                CameraController.openCamera(ipCamera.cameraId, ipCamera.internalCameraId, ipCamera.getInternalCameraResolutionId(),
                                            ipCamera.internalCameraRotation);
            }
        }
    }
}
