/*
 * Plain holder for an array of recordings and a count; nothing here ties the count to the array's
 * length.
 */
package com.talvovio.ipcamerarecorder;

public class ArchiveEntry {
    public Recording[] recordings;
    public int count;
}
