/*
 * Orders event list items newest day first: by sort time descending, then by view type ascending
 * so a day's header comes before its events. Ties then go by timestamp descending, and for view
 * type 2 (RecordingItem) by camera id ascending.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Comparator;

// Newest day first, a day's header before its events, then newest event first, then by camera
public class ListItemComparator implements Comparator<ListItem> {
    public final EventListViewModel viewModel;

    public ListItemComparator(EventListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public int compare(ListItem item1, ListItem item2) {
        int result = Long.compare(item2.getSortTime(), item1.getSortTime());
        if (result == 0) {
            result = Integer.compare(item1.getViewType(), item2.getViewType());
        }
        if (result == 0) {
            result = Long.compare(item2.getTimestamp(), item1.getTimestamp());
        }
        // Reached only when the view types tied, so both items are type 2 and can be cast. For
        // example, two events with the same time from cameras 3 and 1 put camera 1 first.
        if (result == 0 && item1.getViewType() == 2) {
            result = Integer.compare(((RecordingItem) item1).cameraId, ((RecordingItem) item2).cameraId);
        }
        return result;
    }
}
