package com.talvovio.ipcamerarecorder;

public class EventPlayerViewModel extends androidx.lifecycle.ViewModel {
    // Length of the played event in ms, or -1 while it is unknown
    public long durationMs;

    // Start of the played event
    public long startTime;

    // End of the played event
    public long endTime;

    // If the player is shown full screen, without its controls
    public boolean fullscreen = true;

    // Is player playing or paused
    public boolean playing;

    // Camera of the played event, 0 until the player's extras are read
    public int cameraId = 0;
}
