/*
 * Plain holder pairing a status code with raw image bytes.
 */
package com.talvovio.ipcamerarecorder;

class Thumbnail {
    public int status;
    public byte[] image;

    public Thumbnail() {}
}
