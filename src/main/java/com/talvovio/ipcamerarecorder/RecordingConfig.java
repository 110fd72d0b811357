package com.talvovio.ipcamerarecorder;

// Recording settings of a camera
class RecordingConfig {
    // Record continuously
    public boolean enable;

    // Send notifications of motion events
    public boolean sendNotifications;

    public RecordingConfig() {}
}
