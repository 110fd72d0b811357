package com.talvovio.ipcamerarecorder;

public interface PlaybackListener {
    void onClosed();
    void onProgressChanged2(int progress, int totalSeconds);
}
