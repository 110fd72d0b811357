package com.talvovio.ipcamerarecorder;

// One recorded segment of a camera (times in epoch ms; eventTime 0 = plain recording, > 0 = motion event)
class Recording {
    public long start;
    public long stop;
    public long eventTime;

    public Recording() {}
}
