/*
 * Holds one Wi-Fi multicast lock in a static field. The first acquire creates and acquires it, and
 * later calls return early while the field is set. Without a WifiManager, nothing is acquired.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Keeps the Wi-Fi multicast lock that camera discovery needs while it runs
 */
public class MulticastLockHolder {
    public static WifiManager.MulticastLock lock = null;

    public static void acquire() {
        if (lock != null) {
            return;
        }
        WifiManager wifiManager = (WifiManager) IpCameraRecorderApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        IpCameraRecorderApp.log(Log.DEBUG, "MulticastLock", "acquire");
        lock = wifiManager.createMulticastLock("MulticastLock");
        // Not reference-counted, so one release frees the lock however many times it was acquired.
        lock.setReferenceCounted(false);
        lock.acquire();
    }
}
