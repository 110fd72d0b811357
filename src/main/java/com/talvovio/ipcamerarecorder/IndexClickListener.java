/*
 * Forwards a click on a list row to the adapter's item listener, using the row position fixed at
 * construction.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

public class IndexClickListener implements View.OnClickListener {
    public final CameraListAdapter parent;
    public final int position;

    public IndexClickListener(CameraListAdapter parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // itemListener is read at click time and may be null, in which case the click is dropped.
        if (parent.itemListener != null) {
            parent.itemListener.onItemClick(position);
        }
    }
}
