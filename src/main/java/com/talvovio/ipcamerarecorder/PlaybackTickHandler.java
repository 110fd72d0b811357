package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Tells the listener on each message (a push asks the event list to refresh)
public class PlaybackTickHandler extends Handler {
    public interface TickListener {
        void onTick();
    }

    public TickListener listener;

    public PlaybackTickHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (listener != null) {
            listener.onTick();
        }
    }
}
