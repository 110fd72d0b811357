package com.talvovio.ipcamerarecorder;

public class ThumbnailUpdateListener implements PlaybackTickHandler.TickListener {
    public final EventListFragment fragment;

    public ThumbnailUpdateListener(EventListFragment fragment) {
        this.fragment = fragment;
    }
}
