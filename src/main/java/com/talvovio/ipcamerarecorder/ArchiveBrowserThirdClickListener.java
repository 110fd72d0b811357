package com.talvovio.ipcamerarecorder;

import android.view.View;

public class ArchiveBrowserThirdClickListener implements View.OnClickListener {
    public final ArchiveBrowserView view;

    public ArchiveBrowserThirdClickListener(ArchiveBrowserView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ArchiveListener listener = this.view.listener;
        if (listener != null) {
            listener.jumpToPreviousEvent();
        }
    }
}
