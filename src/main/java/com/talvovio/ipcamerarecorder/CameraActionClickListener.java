package com.talvovio.ipcamerarecorder;

import android.view.View;

// Close action click
public class CameraActionClickListener implements View.OnClickListener {
    public final CameraView cameraView;

    public CameraActionClickListener(CameraView view) {
        cameraView = view;
    }

    @Override
    public void onClick(View view) {
        PlaybackListener listener = cameraView.listener;
        if (listener != null)
            listener.onClosed();
    }
}
