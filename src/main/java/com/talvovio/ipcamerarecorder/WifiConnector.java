/*
 * connect first releases any network request held from an earlier call on Android 10 and later. It
 * then reports success at once if the phone is already connected to the wanted SSID. On Android 10
 * and later it requests a Wi-Fi network for that SSID with no internet capability and a 30 s
 * timeout, binding the process to it while it is available. On older versions it adds or finds a
 * WifiConfiguration, enables it and polls every 500 ms. The static networkCallback is the state
 * shared between calls, and failures report code 1 (request unavailable), 2 (network not enabled)
 * or 3 (polling timed out).
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Joins a Wi-Fi network by SSID and password (the P2P camera's own access point, and back to the
 * user's Wi-Fi). Android 10 and later: a network request that the app holds until the next
 * connect; releasing it returns the phone to its own Wi-Fi, so there a connect without callback
 * (the return to the user's Wi-Fi) only releases it.
 */
public class WifiConnector {
    private static final String TAG = "WifiConnector";

    /**
     * The Android 10 callback and the polling both report on the main looper; the
     * already-connected success and failure code 2 are reported directly on the caller's thread.
     */
    public interface ConnectionCallback {
        void onConnected();
        void onConnectFailed(int error);
    }

    public interface ScanCallback {
        void onResults(List<ScanResult> results);
    }

    /**
     * Non-null only on Android 10 and later, while a request is held; the next connect or a
     * timeout clears it.
     */
    public static ConnectivityManager.NetworkCallback networkCallback = null;

    // The P2P camera's access point is "MV" followed by its device ID
    public static int getCameraId(String ssid) {
        // Reads from the third character on, so "MV1234" gives 1234. A non-numeric rest or an SSID
        // of exactly two characters throws NumberFormatException, and a shorter SSID throws
        // StringIndexOutOfBoundsException.
        return Integer.parseInt(ssid.substring(2));
    }

    public static void connect(Context context, final String ssid, String password, final ConnectionCallback callback) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "connect: " + ssid);
        final Handler handler = new Handler(Looper.getMainLooper());
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Releasing first means every call gives up the previous request and unbinds the process,
        // even when the call asks for the same SSID again.
        if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cm.unregisterNetworkCallback(networkCallback);
            cm.bindProcessToNetwork(null);
            networkCallback = null;
        }
        // A null callback is allowed on every path; each report is guarded.
        if (ssid.equals(WifiStateReceiver.getWifiSsid(context)) && WifiStateReceiver.isWifiConnectedNow(context)) {
            if (callback != null)
                callback.onConnected();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A call with no callback requests nothing new, so only the release above takes
            // effect.
            if (callback == null)
                return;
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            // An empty password requests an open network; a null password throws
            // NullPointerException here and on the older path alike.
            if (!password.isEmpty())
                specifier.setWpa2Passphrase(password);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                // Makes sure onConnected or onConnectFailed is reported at most once, even if
                // onAvailable fires again after a loss.
                public boolean reported = false;

                @Override
                public void onAvailable(Network network) {
                    // Binding makes the app's traffic use this network even while another network
                    // is the system default.
                    cm.bindProcessToNetwork(network);
                    if (!reported) {
                        reported = true;
                        callback.onConnected();
                    }
                }

                @Override
                public void onLost(Network network) {
                    cm.bindProcessToNetwork(null);
                }

                @Override
                public void onUnavailable() {
                    // The request has ended, so the next connect does not try to release it again.
                    networkCallback = null;
                    if (!reported) {
                        reported = true;
                        callback.onConnectFailed(1);
                    }
                }
            };
            // The 30000 ms timeout makes onUnavailable fire if no matching network appears within
            // that time.
            cm.requestNetwork(request, networkCallback, handler, 30000);
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and the passphrase wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (password.isEmpty())
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        else
            config.preSharedKey = "\"" + password + "\"";
        int networkId = wifiManager.addNetwork(config);
        // When addNetwork returns -1, a saved entry with the same quoted SSID is reused; the loop
        // has no break, so the last match wins.
        if (networkId == -1 && wifiManager.getConfiguredNetworks() != null) {
            for (WifiConfiguration configured : wifiManager.getConfiguredNetworks()) {
                if (config.SSID.equals(configured.SSID))
                    networkId = configured.networkId;
            }
        }
        // Code 2 covers both a missing network ID and enableNetwork refusing. Passing true also
        // disables other networks so that the phone joins this one.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            IpCameraRecorderApp.log(Log.ERROR, TAG, "connect: cannot enable " + ssid);
            if (callback != null)
                callback.onConnectFailed(2);
            return;
        }
        wifiManager.reconnect();
        // With no caller waiting for a result, no polling is started.
        if (callback == null)
            return;

        // Wait up to 30 s for the network to come up
        final Context appContext = context.getApplicationContext();
        // Each check runs 500 ms after the previous one; the 60th failed check (60 × 500 ms = 30
        // s) reports code 3. Polling stops after either report.
        handler.postDelayed(new Runnable() {
            public int checks = 0;

            @Override
            public void run() {
                // The application context is used so that 30 s of polling does not keep the
                // calling component referenced.
                if (ssid.equals(WifiStateReceiver.getWifiSsid(appContext)) && WifiStateReceiver.isWifiConnectedNow(appContext))
                    callback.onConnected();
                else if (++checks == 60)
                    callback.onConnectFailed(3);
                else
                    handler.postDelayed(this, 500);
            }
        }, 500);
    }
}
