/*
 * Supplies the two equality checks that list diffing needs for ListItem rows: whether two rows are
 * the same entry, and whether the shown content is unchanged. Both checks first require equal view
 * types, then switch on type 1 (date header) or type 2 (recording) and cast to the concrete class.
 * Any other type compares as false.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Arrays;

public final class ListItemComparisons {
    public static boolean areContentsEqual(ListItem oldItem, ListItem newItem) {
        if(oldItem.getViewType() != newItem.getViewType()) {
            return false;
        }
        switch(oldItem.getViewType()) {
            case 1:
                DateHeaderItem oldDateHeader = (DateHeaderItem) oldItem;
                DateHeaderItem newDateHeader = (DateHeaderItem) newItem;
                // Headers match when timestamp, level, expanded and count are all equal.
                return (oldDateHeader.timestamp.getTime() == newDateHeader.getTimestamp()) &&
                        (oldDateHeader.level == newDateHeader.level) && (oldDateHeader.expanded == newDateHeader.expanded) &&
                        (oldDateHeader.count == newDateHeader.count);
            case 2:
                RecordingItem oldRecordingItem = (RecordingItem) oldItem;
                RecordingItem newRecordingItem = (RecordingItem) newItem;
                // Arrays.equals compares thumbnail bytes and treats two nulls as equal, so a
                // thumbnail that arrives makes the row differ and redraw.
                return (oldRecordingItem.recording.eventTime == newRecordingItem.recording.eventTime) &&
                        (oldRecordingItem.recording.start == newRecordingItem.recording.start) &&
                        (oldRecordingItem.recording.stop == newRecordingItem.recording.stop) &&
                        (oldRecordingItem.durationMs == newRecordingItem.durationMs) &&
                        (oldRecordingItem.cameraId == newRecordingItem.cameraId) &&
                        (oldRecordingItem.cameraName.equals(newRecordingItem.cameraName)) &&
                        (oldRecordingItem.dayStart == newRecordingItem.dayStart) &&
                        (Arrays.equals(oldRecordingItem.thumbnail, newRecordingItem.thumbnail));
        }
        return false;
    }

    public static boolean areSameItem(ListItem oldItem, ListItem newItem) {
        // Rows must share type and timestamp; headers need nothing more, while recordings also
        // need the same cameraId, so events from two cameras at the same moment stay separate
        // rows.
        if (oldItem.getViewType() != newItem.getViewType() || oldItem.getTimestamp() != newItem.getTimestamp()) {
            return false;
        }
        switch (oldItem.getViewType()) {
            case 1:
                return true;
            case 2:
                RecordingItem oldRecordingItem = (RecordingItem) oldItem;
                RecordingItem newRecordingItem = (RecordingItem) newItem;
                return oldRecordingItem.cameraId == newRecordingItem.cameraId;
        }
        return false;
    }
}
