/*
 * Tracks whether WiFi is connected, in static fields shared by the broadcast receiver and polling
 * helpers. onReceive takes the state from the broadcast's network info. When the state changes, it
 * recomputes the app's wifiSetupNeeded flag, sends a local WIFI_STATUS_EVENT, refreshes the DHCP
 * network data on connect and updates the app status. isWifiConnected reads the system only while
 * no value has been cached, then returns the cache.
 */
package com.talvovio.ipcamerarecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.net.UnknownHostException;

public class WifiStateReceiver extends BroadcastReceiver {

    /**
     * Set once a value has been read, after which isWifiConnected stops querying the system.
     */
    public static boolean connectionChecked = false;
    public static boolean connected = false;

    public static String ipToString(int ip) {
        // The int holds the first octet in its low byte, and the reversal puts it first in the
        // big-endian buffer. Example: 0x0100A8C0 becomes 192.168.0.1.
        byte[] ipBytes = ByteBuffer.allocate(4).putInt(Integer.reverseBytes(ip)).array();
        if (ipBytes.length == 4) {
            InetAddress address = null;
            try {
                address = InetAddress.getByAddress(ipBytes);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return address.getHostAddress();
        } else {
            return "";
        }
    }

    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            String ssid = wifiInfo.getSSID();
            // getSSID wraps a UTF-8 name in double quotes, which are stripped here; a value
            // without quotes is returned as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                ssid = ssid.substring(1, ssid.length()-1);
            }
            return ssid;
        } else {
            return null;
        }
    }

    // Check current WiFi state.
    // It supports "Off" state if BroadcastReceiver is not called yet.
    public static boolean isWifiConnected() {
        Context context = IpCameraRecorderApp.getAppContext();
        // Reads the legacy WiFi NetworkInfo. If that is unavailable, the flag stays false and
        // connected keeps its default of false.
        if (connectionChecked == false) {
            ConnectivityManager connectionManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectionManager != null) {
                NetworkInfo ni = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (ni != null) {
                    connected = ni.isConnected();
                    connectionChecked = true;
                }
            }
        }
        // The live check is only compared and logged; the cached value is what gets returned.
        boolean connectedNow2 = isWifiConnectedNow(context);
        if (connected != connectedNow2) {
            IpCameraRecorderApp.log(Log.ERROR, "WifiStateReceiver", "connected " + connected + " != connectedNow2: " + connectedNow2);
        }
        return connected;
    }

    // Check whether WiFi is connected right now
    public static boolean isWifiConnectedNow(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc == null) {
                return false;
            }
            return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        else {
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni == null) {
                return false;
            }
            return ni.isConnected();
        }
    }

    // Retrieves the IP address, netmask and gateway
    public static void updateNetworkInfo(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = manager.getDhcpInfo();
        String address = ipToString(info.ipAddress);
        String mask = ipToString(info.netmask);
        String gateway = ipToString(info.gateway);
        IpCameraRecorderApp.log(Log.DEBUG, "WifiStateReceiver", String.format("IP Address: %s, Netmask: %s, Gateway: %s", address, mask, gateway));
        IpCameraRecorderApp.setNetworkData(address, mask, gateway);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Marks the cache as set, so isWifiConnected stops reading the system itself.
        connectionChecked = true;
        // The broadcast's own NetworkInfo decides the new state; the ConnectivityManager check
        // beside it only logs a mismatch.
        NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        boolean connectedNow1 = false;
        if ((ni != null) && (ni.isConnected() == true)) {
            connectedNow1 = true;
        }

        boolean connectedNow2 = isWifiConnectedNow(context);

        if (connectedNow1 != connectedNow2) {
            IpCameraRecorderApp.log(Log.ERROR, "WifiStateReceiver", "connectedNow1: " +
                    connectedNow1 + " != connectedNow2: " + connectedNow2);
        }

        // The block below runs only on a transition, so repeated broadcasts with the same state
        // send nothing.
        boolean changed = (connectedNow1 != connected);
        connected = connectedNow1;

        if (changed) {
            // Setup is needed only when WiFi is disconnected, an external camera exists and the
            // role is not 2. The event carries the inverse, so a role-2 device always reports
            // connected.
            IpCameraRecorderApp.wifiSetupNeeded =
                    !connected && IpCameraRecorderApp.hasExternalCamera(false) && (IpCameraRecorderApp.globalConfig.deviceRole != 2);
            IpCameraRecorderApp.log(Log.DEBUG, "WifiStateReceiver", "Connected changed: " + connected + ", IP cmam: " + IpCameraRecorderApp.hasExternalCamera(false) + ", Viewer role: " + (IpCameraRecorderApp.globalConfig.deviceRole == 2) + " = show 'No WiFi': " + IpCameraRecorderApp.wifiSetupNeeded);
            Intent connectionIntent = new Intent("WIFI_STATUS_EVENT");
            connectionIntent.putExtra("WIFI_STATUS_CONNECTED", !IpCameraRecorderApp.wifiSetupNeeded);
            LocalBroadcastManager.getInstance(context).sendBroadcast(connectionIntent);

            if (connected) {
                // Refreshed only on connect; a disconnect leaves the earlier values stored.
                updateNetworkInfo(context);
            }

            IpCameraRecorderApp.updateAppStatus();
        }
    }
}
