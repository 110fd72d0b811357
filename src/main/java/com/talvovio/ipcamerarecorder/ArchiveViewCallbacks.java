/*
 * Callbacks an archive view reports to: bounds changes, touch end and an activity query.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Rect;

public interface ArchiveViewCallbacks {
    void onBoundsChanged(Rect bounds, Rect viewport);
    void onTouchEnd();
    boolean isActive();
}
