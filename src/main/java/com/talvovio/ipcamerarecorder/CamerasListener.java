/*
 * Declares one callback through which implementers receive an IpCamera array.
 */
package com.talvovio.ipcamerarecorder;

public interface CamerasListener {
    void onCamerasChanged(IpCamera[] cameras);
}
