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
        TimelineViewModel state = activity.playbackState;
        Date day = new Date(state.startTime);
        Archive archive = IpCameraRecorderApp.getArchiveSet(state.selectedIndex,
                AppUtils.startOfDay(day).getTime(), AppUtils.endOfDay(day).getTime(), false);
        switch (archive.status) {
            case 0:
                for (Recording recording : archive.recordings) {
                    if (recording.eventTime == state.startTime) {
                        state.position = recording.stop - recording.start;
                        state.endTime = state.startTime + state.position;
                        IpCameraRecorderApp.log(Log.DEBUG, "EventPlayerActivity", "Event duration: " + state.position);
                        activity.seekBar.setMax((int) state.position);
                        activity.seekBar.setVisibility(View.VISIBLE);
                        activity.durationTextView.setText(AppUtils.formatDuration(state.position));
                        activity.durationTextView.setVisibility(View.VISIBLE);
                        IpCameraRecorderApp.playGoTo(state.selectedIndex, state.startTime);
                        activity.setPlaying(true);
                        return;
                    }
                }
                IpCameraRecorderApp.log(Log.ERROR, "EventPlayerActivity", "No recording of event: " + state.startTime);
                break;
            case 1:
                handler.postDelayed(this, 100);
                break;
            default:
                IpCameraRecorderApp.log(Log.ERROR, "EventPlayerActivity", "Requesting event duration failed: " + archive.status);
                break;
        }
    }
}
