/*
 * Plain holder of app-run and device-pairing state fields, with no behaviour of its own.
 */
package com.talvovio.ipcamerarecorder;

class SystemState {
    public boolean firstRun;
    public int lastAppBuild;
    public int appState;
    public String pairingDeviceName;
    public int pairingDeviceGuiState;
    public String pairingDeviceUserEmail;
    public String pairingDeviceUserPassword;

    public SystemState() {}
}
