package com.talvovio.ipcamerarecorder;

public class ThumbnailRequest {
    public final int camera_id;
    public final long event_time;

    public ThumbnailRequest(int cameraId, long eventTime) {
        this.camera_id = cameraId;
        this.event_time = eventTime;
    }
}
