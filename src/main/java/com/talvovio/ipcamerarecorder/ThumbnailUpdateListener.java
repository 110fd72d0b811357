/*
 * A tick listener that makes the event list fetch recordings newer than its latest known
 * timestamp, up to the current time, on every tick.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Date;

public class ThumbnailUpdateListener implements PlaybackTickHandler.TickListener {
    public final EventListFragment fragment;

    public ThumbnailUpdateListener(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTick() {
        fragment.requestArchive(fragment.eventsViewModel.latestTimestamp + 1L, new Date().getTime());
    }
}
