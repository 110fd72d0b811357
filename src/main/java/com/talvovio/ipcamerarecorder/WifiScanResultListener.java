package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Receives the end of a Wi-Fi scan (SCAN_RESULTS_AVAILABLE_ACTION, or a direct call when the scan
 * could not start) and hands the scan results on once
 */
public class WifiScanResultListener extends BroadcastReceiver {
    public final WifiConnector.ScanCallback callback;
    public boolean done = false;

    public WifiScanResultListener(WifiConnector.ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (done) {
            return;
        }
        done = true;
        context.unregisterReceiver(this);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        callback.onResults(wifiManager.getScanResults());
    }
}
