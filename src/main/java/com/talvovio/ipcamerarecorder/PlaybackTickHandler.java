package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

// Advances the playback by one step on each message
public class PlaybackTickHandler extends Handler {
    public interface TickListener {
    }

    public TickListener listener;

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (listener != null) {
            PlaybackController controller = ((PlaybackTickListener) listener).controller;
            controller.onTick(controller.playbackState.tickCount + 1, new Date().getTime());
        }
    }
}
