/*
 * Turns a click into a step-forward request to the browser view's current listener, and ignores
 * the click when no listener is set.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

// Steps the archive forward
public class StepForwardClickListener implements View.OnClickListener {
    public final ArchiveBrowserView browserView;

    public StepForwardClickListener(ArchiveBrowserView view) {
        browserView = view;
    }

    @Override
    public void onClick(View view) {
        // Reads the listener on each click, so one set or cleared after construction still
        // applies.
        ArchiveListener listener = browserView.listener;
        if (listener != null)
            listener.stepForward();
    }
}
