/*
 * Immutable pair of camera id and event time naming one event whose thumbnail is queued for
 * loading.
 */
package com.talvovio.ipcamerarecorder;

public class ThumbnailRequest {
    public final int cameraId;
    public final long eventTime;

    public ThumbnailRequest(int cameraId, long eventTime) {
        this.cameraId = cameraId;
        this.eventTime = eventTime;
    }
}
