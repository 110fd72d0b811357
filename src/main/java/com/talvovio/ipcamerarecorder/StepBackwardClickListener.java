/*
 * Forwards each click to the archive browser view's current listener as a step-backward request,
 * ignoring clicks while no listener is set.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

public class StepBackwardClickListener implements View.OnClickListener {

    public final ArchiveBrowserView view;

    public StepBackwardClickListener(ArchiveBrowserView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Read at click time, so later listener changes apply.
        ArchiveListener listener = this.view.listener;
        if (listener != null) {
            listener.stepBackward();
        }
    }
}
