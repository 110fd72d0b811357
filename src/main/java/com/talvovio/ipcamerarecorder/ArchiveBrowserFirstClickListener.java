package com.talvovio.ipcamerarecorder;

import android.view.View;

public class ArchiveBrowserFirstClickListener implements View.OnClickListener {

    public final ArchiveBrowserView view;

    public ArchiveBrowserFirstClickListener(ArchiveBrowserView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ArchiveListener listener = this.view.listener;
        if (listener != null) {
            listener.stepBackward();
        }
    }
}
