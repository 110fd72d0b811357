/*
 * Plain holder for one P2P camera setup: the user's Wi-Fi name and password, the camera's Wi-Fi
 * name, device ID, form and cancel flags, and finish callback.
 */
package com.talvovio.ipcamerarecorder;

public class P2pSetupViewModel extends androidx.lifecycle.ViewModel {
    public String userWifiSsid;
    public String userWifiPassword;
    public String cameraWifiSsid;
    public int p2pDeviceId = 0;
    public boolean userCameraFormShown = false;
    public boolean cancelled;
    public OnFinishedListener finishListener;
}
