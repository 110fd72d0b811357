package com.talvovio.ipcamerarecorder;

import android.view.View;

// Action clicked
public class ArchiveActionClickListener implements View.OnClickListener {
    public final ArchiveBrowserView browserView;

    public ArchiveActionClickListener(ArchiveBrowserView view) {
        browserView = view;
    }

    @Override
    public void onClick(View view) {
        ArchiveListener listener = browserView.listener;
        if (listener != null)
            listener.stepForward();
    }
}
