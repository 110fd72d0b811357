/*
 * Polling loop that refreshes a fullscreen camera view every 100 ms on the activity's handler.
 * Reposting at the end keeps it running until the runnable is removed.
 */
package com.talvovio.ipcamerarecorder;

public class PlaybackPoller implements Runnable {

    public final FullscreenCameraActivity activity;

    public PlaybackPoller(FullscreenCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Passes 1 as the second argument when hasPlaybackPosition is set, else 0. A null result
        // skips the view update, but the loadArchive check below still runs on every tick.
        ImageParams imageParams = IpCameraRecorderApp.getImageParams(activity.cameraId, activity.hasPlaybackPosition ? 1 : 0);
        if ( imageParams != null )  {
            activity.cameraView.updateFromParams(imageParams, activity.hasPlaybackPosition);
            if ( activity.hasPlaybackPosition ) {
                if (activity.archiveBrowser.playing) {
                    activity.archiveBrowser.setPosition(IpCameraRecorderApp.playGetPos());
                }
            }
        }

        if ( activity.hasPlaybackPosition && (activity.playbackController.archiveDate != null) ) {
            activity.playbackController.loadArchive();
        }

        activity.handler.postDelayed(this, 100);
    }
}
