/*
 * Self-reposting refresh task for CameraPreviewFragment. Each run fetches the image parameters for
 * the fragment's camera, updates errorCode and the view, and moves the browser along while archive
 * playback runs. It reloads the archive once a date is set, then reposts itself 100 ms later on
 * the fragment's handler. The loop ends only when that handler's callbacks are removed, as the
 * fragment's onPause does.
 */
package com.talvovio.ipcamerarecorder;

/**
 * Periodically refreshes the camera image and the archive position of the preview.
 */
public class CameraPreviewUpdater implements Runnable {
    public final CameraPreviewFragment fragment;

    public CameraPreviewUpdater(CameraPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ImageParams params = IpCameraRecorderApp.getImageParams(fragment.cameraId,
                fragment.archiveMode ? 1 : 0);
        if (params != null) {
            fragment.errorCode = params.errorCode;
            fragment.cameraView.updateFromParams(params, fragment.archiveMode);

            if (fragment.archiveMode && fragment.archiveBrowserView.playing) {
                // advance archive time to keep up with playback
                fragment.archiveBrowserView.setPosition(IpCameraRecorderApp.playGetPos());
            }
        } else {
            // With no parameters, errorCode goes back to -1, which stops onImageClick from opening the
            // fullscreen view.
            fragment.errorCode = -1;
        }
        if (fragment.archiveMode) {
            if (fragment.archivePresenter.archiveDate != null) {
                fragment.archivePresenter.loadArchive();
            }
        }
        fragment.handler.postDelayed(this, 100);
    }
}
