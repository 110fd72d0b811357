/*
 * ViewModel holding plain screen state; the camera id starts at 1 and the counters and sizes at 0.
 */
package com.talvovio.ipcamerarecorder;

import androidx.lifecycle.ViewModel;

public class StateViewModel extends ViewModel {
    public int internalCameraId = 1;
    public int retries = 0;
    public int lastError = 0;
    public boolean loaded = false;
    public int width = 0;
    public int height = 0;
    public boolean registerOnFinish = false;
}
