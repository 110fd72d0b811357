/*
 * Commands an archive browser sends to its controller: stepping, seeking events, jumping to a time
 * in milliseconds, pausing and changing the day, which DatePickerClickListener calls.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Date;

public interface ArchiveListener {

    void stepForward();

    void stepBackward();

    void seekPreviousEvent();

    void seekPreviousEventAlt();

    void goTo(long timeMs);

    void setPaused(boolean paused);

    /**
     * Request to set new date.
     */
    void setDay(Date date);
}
