/*
 * Mutable record of a camera image's size, timestamp and connection, recording and motion status;
 * the activities read width and height from it and one message handler writes them directly.
 */
package com.talvovio.ipcamerarecorder;

class ImageParams
{
    // data members
    public int     width;
    public int     height;
    public long    timeStampMs;
    public boolean motionDetected, motionEnabled;
    public boolean waitingImage, uploading;
    public String  debugStr, ipAddress, rtspUrl, hubName;
    public String  errorReason;
    public int     port,        recordStreamRate, receiveStreamRate, errorCode;
    public int     recordingState, connectionState;
    public boolean connectionDataUpdated;
    public double  fps;
    public boolean viewer;
    public boolean frozenImage;

    public ImageParams() {}
}
