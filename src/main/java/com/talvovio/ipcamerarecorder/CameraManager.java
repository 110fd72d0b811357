/*
 * Single callback that delivers the loaded days as a list of integers.
 */
package com.talvovio.ipcamerarecorder;

import java.util.List;

public interface CameraManager {
    void onDaysLoaded(List<Integer> dayMap);
}
