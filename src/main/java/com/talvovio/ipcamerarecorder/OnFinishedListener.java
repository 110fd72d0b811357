/*
 * A callback with a single no-argument method that is invoked on completion.
 */
package com.talvovio.ipcamerarecorder;

public interface OnFinishedListener {
    void onFinished();
}
