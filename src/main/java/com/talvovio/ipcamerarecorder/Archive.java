/*
 * Plain holder for a status code and an array of recordings.
 */
package com.talvovio.ipcamerarecorder;

class Archive {

    public int status;

    public Recording[] recordings;

    public Archive() {
    }
}
