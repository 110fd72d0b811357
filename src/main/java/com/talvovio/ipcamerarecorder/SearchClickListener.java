/*
 * Starts discovery in mode 1 when Wi-Fi is connected. Otherwise it shows a warning dialog, and its
 * OK button starts the same discovery through WifiWarningCallback.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

import com.talvovio.cameracloud.R;

/**
 * Click listener for searching IP cameras
 */
public class SearchClickListener implements View.OnClickListener {
    /**
     * Both fields are public so WifiWarningCallback can reuse the same fragment and activity once
     * the warning is confirmed.
     */
    public final AddCameraFragment fragment;
    public final androidx.fragment.app.FragmentActivity activity;

    public SearchClickListener(AddCameraFragment fragment, androidx.fragment.app.FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (WifiStateReceiver.isWifiConnected()) {
            AddCameraFragment.startDiscoveryMode(fragment, activity, 1);
        } else {
            // Wi-Fi is not enabled/connected
            IpCameraRecorderApp.showOptionsDialog(activity, fragment.getString(R.string.no_wifi_on_discover_warning), new WifiWarningCallback(this), R.string.ok);
        }
    }
}
