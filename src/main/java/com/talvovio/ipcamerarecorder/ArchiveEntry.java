/*
 * One channel (camera) row of the archive view: the channel's id and its recordings.
 */
package com.talvovio.ipcamerarecorder;

public class ArchiveEntry {
    public Recording[] recordings;
    public int channelId;
}
