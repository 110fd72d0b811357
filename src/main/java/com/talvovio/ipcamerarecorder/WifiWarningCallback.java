/*
 * Starts discovery in mode 1 with the fragment and activity held by the SearchClickListener that
 * showed the Wi-Fi warning, so confirming the warning still proceeds.
 */
package com.talvovio.ipcamerarecorder;

public class WifiWarningCallback implements IpCameraRecorderApp.ButtonClickListener {
    public final SearchClickListener parent;

    public WifiWarningCallback(SearchClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(int id) {
        // Start discovery once the warning is confirmed
        AddCameraFragment.startDiscoveryMode(parent.fragment, parent.activity, 1);
    }
}
