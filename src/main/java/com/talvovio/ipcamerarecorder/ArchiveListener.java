/*
 * Commands an archive browser sends to its controller: stepping, seeking events, jumping to a time
 * in milliseconds, playing or pausing and changing the day, which DatePickerClickListener calls.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Date;

public interface ArchiveListener {

    void stepForward();

    void stepBackward();

    void jumpToNextEvent();

    void jumpToPreviousEvent();

    void onSeek(long timeMs);

    void onPlayPauseChanged(boolean playing);

    /**
     * Request to set new date.
     */
    void seekToDate(Date date);
}
