package com.talvovio.ipcamerarecorder;

/*
 * Stores an active motion detection configuration.
 */
class MotionConfig {
    // Enable or disable motion detection completely.
    public boolean enable;

    // ROI configuration for motion detection.
    public MotionRoi motionRoi;

    // Motion sensitivity.
    public int sensitivity;

    // Enable or disable pre-buffering.
    public boolean prebuffer;

    // Time to record before a motion starts.
    public int prebufferTime;

    // Time in milliseconds for which a motion detection is maintained after it ends.
    public int maintainMs;

    public MotionConfig() {}
}
