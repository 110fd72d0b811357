/*
 * Plain data record for one device, its system and app versions, and its sign-in and notification
 * flags.
 */
package com.talvovio.ipcamerarecorder;

class Device {
    public String deviceId;
    public String deviceName;
    public String manufacturer;
    public String model;
    public String systemVersion;
    public int systemId;
    public String appVersion;
    public int appBuild;
    public boolean signedIn;
    public boolean receiveNotifications;

    public Device() {}
}
