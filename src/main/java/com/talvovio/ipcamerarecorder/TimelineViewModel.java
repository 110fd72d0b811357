package com.talvovio.ipcamerarecorder;

public class TimelineViewModel extends androidx.lifecycle.ViewModel {
    // Selected time for preview
    public long position;

    // Current start limit for timeline
    public long startTime;

    // Current end limit for timeline
    public long endTime;

    // If progress bar is moving automatically or position is manually selected
    public boolean autoScroll = true;

    // Is player playing or paused
    public boolean playing;

    // Index of selected timeline range
    public int selectedIndex = 0;
}
