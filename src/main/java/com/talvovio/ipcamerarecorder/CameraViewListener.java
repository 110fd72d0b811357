/*
 * Callbacks a camera view sends to its host: a tap on the image, and the image's new width and
 * height.
 */
package com.talvovio.ipcamerarecorder;

public interface CameraViewListener {
    void onImageClick();
    void onImageSizeChanged(int width, int height);
}
