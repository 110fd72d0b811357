/*
 * Holds one recording's row in the event list (view type 2), with its camera, its duration and a
 * thumbnail that starts out null.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Date;

public class RecordingItem implements ListItem {
    public long durationMs;
    public long dayStart;
    public int cameraId;
    public String cameraName;
    public byte[] thumbnail;
    public Recording recording;

    public RecordingItem(Recording recording, long durationMs, int cameraId, String cameraName) {
        this.recording = recording;
        // The day start is computed once from eventTime, so getSortTime gives every recording of a
        // day the same key, while getTimestamp keeps the exact time.
        this.dayStart = AppUtils.startOfDay(new Date(recording.eventTime)).getTime();
        this.durationMs = durationMs;
        this.cameraName = cameraName;
        this.cameraId = cameraId;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public long getSortTime() {
        return this.dayStart;
    }

    @Override
    public long getTimestamp() {
        return this.recording.eventTime;
    }

    @Override
    public boolean hasSameContent(ListItem other) {
        // Both comparison checks defer to ListItemComparisons.
        return ListItemComparisons.areContentsEqual(this, other);
    }

    @Override
    public boolean isSameItem(ListItem other) {
        return ListItemComparisons.areSameItem(this, other);
    }
}
