/*
 * Pairs a status code with an array of Device records.
 */
package com.talvovio.ipcamerarecorder;

class DeviceSet {
    public int status;
    public Device[] devices;

    public DeviceSet() {}
}
