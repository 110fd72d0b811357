/*
 * Keeps an archive timeline view and the playback of one channel in step. The constructor
 * optionally loads a day of segments into the view, then seeks playback and sets the playing
 * state. Navigation callbacks move the view position and the playback together. They jump to an
 * event only when one is found on the same day, otherwise they log or step one second. seekToDate
 * resets the view and calls loadArchive, which leaves archiveDate set unless the archive returns
 * status 0 or 2.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

import java.util.Date;

public class ArchivePlaybackController implements ArchiveListener
{
    public ArchiveBrowserView browserView;
    public int channel;

    /**
     * The upper bound of a pending archive load. It is null once recordings are applied or status
     * 2 is returned.
     */
    public Date archiveDate;
    public ArchiveSetListener listener;

    public interface ArchiveSetListener
    {
    }

    public ArchivePlaybackController(int channel, long pos, boolean playing, Recording[] segments, ArchiveBrowserView browserView)
    {
        this.channel = channel;
        this.browserView = browserView;

        // With null segments the view is left as is, but playback still seeks to pos and the
        // playing flag is still applied.
        if (segments != null)
        {
            final Date date = new Date(pos);
            browserView.reset();
            browserView.addRequest(channel);
            browserView.setDay(date);
            browserView.setPosition(pos);
            browserView.setRecordings(channel, segments);
        }

        IpCameraRecorderApp.playGoTo(channel, pos);
        browserView.setPlaying(playing);
    }

    @Override
    public void jumpToNextEvent()
    {
        long pos = browserView.getPosition();
        long eventTimeMs = IpCameraRecorderApp.getEventPos(channel, pos, -1, 0);
        // A return of 0 means no event. The same-day check keeps jumps inside the shown day: from
        // 23:59:55, an event at 00:01 the next day is only logged.
        if (eventTimeMs != 0 && AppUtils.startOfDay(new Date(pos)).getTime() == AppUtils.startOfDay(new Date(eventTimeMs)).getTime())
        {
            browserView.setPosition(eventTimeMs);
            IpCameraRecorderApp.playGoTo(channel, eventTimeMs);
        }
        else
        {
            IpCameraRecorderApp.log(Log.ERROR, "ArchiveBrowser", "onArchiveBrowserNextEvent: " + eventTimeMs
                    + ", " + AppUtils.formatDateTime(pos) + " - " + AppUtils.formatDateTime(eventTimeMs));
        }
    }

    @Override
    public void jumpToPreviousEvent()
    {
        long pos = browserView.getPosition();
        // The same as jumpToNextEvent except the last getEventPos argument is 1 (nearest before).
        long eventTimeMs = IpCameraRecorderApp.getEventPos(channel, pos, -1, 1);
        if (eventTimeMs != 0 && AppUtils.startOfDay(new Date(pos)).getTime() == AppUtils.startOfDay(new Date(eventTimeMs)).getTime())
        {
            browserView.setPosition(eventTimeMs);
            IpCameraRecorderApp.playGoTo(channel, eventTimeMs);
        }
        else
        {
            IpCameraRecorderApp.log(Log.ERROR, "ArchiveBrowser", "onArchiveBrowserPreviousEvent: " + eventTimeMs
                    + ", " + AppUtils.formatDateTime(pos) + " - " + AppUtils.formatDateTime(eventTimeMs));
        }
    }

    @Override
    public void stepBackward()
    {
        long pos = browserView.getPosition();
        // Uses 2 as the direction argument. With no same-day event it steps back 1000 ms, so
        // 12:00:00.000 becomes 11:59:59.000.
        long eventTimeMs = IpCameraRecorderApp.getEventPos(channel, pos, 2, 1);
        if (eventTimeMs != 0 && AppUtils.startOfDay(new Date(pos)).getTime() == AppUtils.startOfDay(new Date(eventTimeMs)).getTime())
        {
            browserView.setPosition(eventTimeMs);
            IpCameraRecorderApp.playGoTo(channel, eventTimeMs);
        }
        else
        {
            pos -= 1000;
            browserView.setPosition(pos);
            IpCameraRecorderApp.playGoTo(channel, pos);
        }
    }

    @Override
    public void stepForward()
    {
        long pos = browserView.getPosition();
        // With no same-day event it steps forward 1000 ms.
        long eventTimeMs = IpCameraRecorderApp.getEventPos(channel, pos, 2, 0);
        if (eventTimeMs != 0 && AppUtils.startOfDay(new Date(pos)).getTime() == AppUtils.startOfDay(new Date(eventTimeMs)).getTime())
        {
            browserView.setPosition(eventTimeMs);
            IpCameraRecorderApp.playGoTo(channel, eventTimeMs);
        }
        else
        {
            pos += 1000;
            browserView.setPosition(pos);
            IpCameraRecorderApp.playGoTo(channel, pos);
        }
    }

    @Override
    public void seekToDate(Date date)
    {
        browserView.reset();
        browserView.addRequest(channel);
        browserView.setDay(date);
        browserView.setPosition(date.getTime());
        IpCameraRecorderApp.playGoTo(channel, date.getTime());

        // For today the load ends at the current time, and for other days at 23:59:59.999.
        if (AppUtils.isToday(date))
        {
            // Load recordings into timeline until 'now'.
            archiveDate = new Date();
        }
        else
        {
            archiveDate = AppUtils.endOfDay(date);
        }
        loadArchive();
    }

    @Override
    public void onPlayPauseChanged(boolean playing)
    {
        // Passes the negation of playing, with 0 as the second argument and no channel.
        IpCameraRecorderApp.playPause(!playing, 0L);
    }

    @Override
    public void onSeek(long pos)
    {
        IpCameraRecorderApp.playGoTo(channel, pos);
    }

    // Fetches the recordings from the start of archiveDate's day up to archiveDate.
    public void loadArchive()
    {
        // With status 0 the recordings are applied and the pending date cleared. With status 2
        // only the date is cleared. Any other status leaves archiveDate set.
        Archive archiveSet = IpCameraRecorderApp.getArchiveSet(channel, AppUtils.startOfDay(archiveDate).getTime(), archiveDate.getTime(), false);
        switch (archiveSet.status)
        {
            case 0:
                browserView.setRecordings(channel, archiveSet.recordings);
                archiveDate = null;

                if (listener != null)
                {
                    // The archive is stored in CameraPreviewFragment.archive only when a listener is
                    // set.
                    CameraPreviewFragment.archive = archiveSet;
                }
                break;
            case 2:
                archiveDate = null;
                break;
        }
    }

    public void seekTo(long pos)
    {
        // Moves within the current view only when the target is on the shown day and that day is
        // not today. A seek into today always reloads through setDay so recordings up to now are
        // fetched.
        if (!AppUtils.isToday(new Date(pos)) && AppUtils.isSameDay(new Date(browserView.getPosition()), new Date(pos)))
        {
            browserView.setPosition(pos);
            IpCameraRecorderApp.playGoTo(channel, pos);
        }
        else
        {
            seekToDate(new Date(pos));
        }
    }
}
