/*
 * A Runnable run on the given handler. Each run requests the camera's recordings for the whole day
 * containing the event's start time, then acts on the archive status. On status 0 it looks for the
 * recording whose eventTime equals startTime exactly. On status 1 it posts itself again after 100
 * ms. Any other status, or no match, is only logged. On a match it writes durationMs and endTime
 * into the activity's playback state, shows the seek bar and duration, and starts playback at the
 * start time.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.Date;

// Finds the duration of the event the player was opened for without one (from a notification),
// then shows it and starts playing
public class DurationRequester implements Runnable {
    public final EventPlayerActivity activity;
    public final Handler handler;

    public DurationRequester(EventPlayerActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        EventPlayerViewModel state = activity.playbackState;
        Date day = new Date(state.startTime);
        // The day bounds come from the start time, so an event near midnight is still searched for
        // within its own day.
        Archive archive = IpCameraRecorderApp.getArchiveSet(state.cameraId,
                AppUtils.startOfDay(day).getTime(), AppUtils.endOfDay(day).getTime(), false);
        switch (archive.status) {
            case 0:
                for (Recording recording : archive.recordings) {
                    if (recording.eventTime == state.startTime) {
                        // For example, a recording from 10000 to 70000 gives durationMs 60000 and
                        // endTime startTime + 60000.
                        state.durationMs = recording.stop - recording.start;
                        state.endTime = state.startTime + state.durationMs;
                        IpCameraRecorderApp.log(Log.DEBUG, "EventPlayerActivity", "Event duration: " + state.durationMs);
                        // The seek bar counts in milliseconds, cast to int.
                        activity.seekBar.setMax((int) state.durationMs);
                        activity.seekBar.setVisibility(View.VISIBLE);
                        activity.durationTextView.setText(AppUtils.formatDuration(state.durationMs));
                        activity.durationTextView.setVisibility(View.VISIBLE);
                        IpCameraRecorderApp.playGoTo(state.cameraId, state.startTime);
                        activity.setPlaying(true);
                        return;
                    }
                }
                IpCameraRecorderApp.log(Log.ERROR, "EventPlayerActivity", "No recording of event: " + state.startTime);
                break;
            case 1:
                // It is posted again on the same handler for as long as the status stays 1.
                handler.postDelayed(this, 100);
                break;
            default:
                IpCameraRecorderApp.log(Log.ERROR, "EventPlayerActivity", "Requesting event duration failed: " + archive.status);
                break;
        }
    }
}
