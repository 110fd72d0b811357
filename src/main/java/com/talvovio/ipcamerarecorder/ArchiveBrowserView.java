/*
 * Composite timeline control that wraps an ArchiveView with date and time fields plus playback and
 * navigation buttons. Callers register channels with addRequest, supply each channel's recordings
 * with setRecordings and move the cursor with setPosition. The view keeps the earliest and latest
 * recording start seen across channels to decide whether the previous-event and next-event buttons
 * are enabled. Button and field clicks go to small listener objects that receive this view.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talvovio.cameracloud.R;

import java.util.Date;
import java.util.Iterator;

public class ArchiveBrowserView extends LinearLayout {

    /**
     * Earliest and latest recording starts seen since the last reset; 0 means none yet, which also
     * disables the matching event button.
     */
    public long beginTime, endTime;

    public EditText dateField;
    public EditText timeField;

    public ArchiveView archiveView;

    public ImageButton playButton;
    public ImageButton nextButton;
    public ImageButton previousButton;

    public ImageButton nextEventButton;
    public ImageButton previousEventButton;
    public ImageButton expandButton;

    public TintedImageButton nextEventToggle;
    public TintedImageButton previousEventToggle;

    public ArchiveListener listener;

    public boolean playing = false;
    public boolean expanded = true;
    public int expandedHeight;

    /**
     * Adds a channel with no recordings, which stays empty until setRecordings supplies its array.
     * A duplicate id gets a separate entry, and setRecordings fills every entry with that id.
     */
    public void addRequest(int channelId) {

        ArchiveEntry archiveEntry = new ArchiveEntry();
        archiveEntry.channelId = channelId;
        archiveView.channels.add(archiveEntry);
    }

    public void setDay(Date date) {
        this.dateField.setText(AppUtils.formatDay(date));
        this.archiveView.setDay(date);
    }
    public void setPlaying(boolean playing) {
        this.playing = playing;
        this.playButton.setImageResource(playing ? 2131230910 : 2131230914);
    }

    public void setDay(long time) {
        this.setDay(new Date(time));
    }

    /**
     * Updates both text fields from the same timestamp before moving the timeline, then checks the
     * event buttons against the new position.
     */
    public void setPosition(long position) {
        this.timeField.setText(AppUtils.formatTime(new Date(position)));
        this.dateField.setText(AppUtils.formatDay(new Date(position)));
        this.archiveView.setPosition(position);
        this.updateNavigationButtons();
    }

    /**
     * Clears the channels and both bounds and flags ArchiveView for re-layout, but leaves the text
     * fields and the playing state as they are.
     */
    public void reset() {
        this.archiveView.channels.clear();
        this.archiveView.needsLayout = true;
        this.beginTime = 0;
        this.endTime = 0;
    }

    /**
     * Stores the array on every entry with this channel id, then re-lays out and redraws even when
     * the array is null or empty; only a non-empty array can widen the bounds. The first element
     * is taken as the earliest and the last as the latest, so the array is expected in start
     * order. Example: bounds 1000..5000 and starts 800, 3000, 4000 give beginTime 800, while
     * endTime stays 5000.
     */
    public void setRecordings(int channelId, Recording[] recordings) {
        ArchiveView archiveView = this.archiveView;
        Iterator<ArchiveEntry> it = archiveView.channels.iterator();
        while (it.hasNext()) {
            ArchiveEntry archiveEntry = it.next();
            if (archiveEntry.channelId == channelId) {
                archiveEntry.recordings = recordings;
            }
        }

        archiveView.needsLayout = true;
        archiveView.invalidate();
        if (recordings != null && recordings.length > 0) {
            long begin = this.beginTime;
            if (begin == 0 || begin > recordings[0].start) {
                this.beginTime = recordings[0].start;
            }

            long end = this.endTime;
            if (end == 0 || end < recordings[recordings.length - 1].start) {
                this.endTime = recordings[recordings.length - 1].start;
            }

            this.updateNavigationButtons();
        }
    }

    /**
     * Previous is enabled only after the earliest start, and next only before the latest. For
     * example, with beginTime 800, endTime 5000 and position 800, previous is off and next is on.
     */
    public void updateNavigationButtons() {
        long position = this.archiveView.getPosition();

        this.previousEventToggle.setButtonEnabled(this.beginTime != 0 && position > this.beginTime);

        this.nextEventToggle.setButtonEnabled(this.endTime != 0 && position < this.endTime);
    }

    /**
     * Derived from the timeline position rather than read from the date field's text.
     */
    public Date getDay() {
        return AppUtils.startOfDay(new Date(this.archiveView.getPosition()));
    }

    public long getPosition() {
        return this.archiveView.getPosition();
    }

    public long getViewBegin() {
        return this.archiveView.getViewBegin();
    }


    public long getViewEnd() {
        return this.archiveView.getViewEnd();
    }

    /**
     * Inflates the layout into this view itself, then wires up the children. The event toggles
     * wrap the event buttons so that updateNavigationButtons can switch their enabled state.
     */
    public ArchiveBrowserView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.archive_browser, this, true);

        this.archiveView = (ArchiveView) this.findViewById(R.id.archiveView);
        this.archiveView.listener = new ArchiveViewHolder(this);

        this.dateField = (EditText) this.findViewById(R.id.dateEditText);
        this.timeField = (EditText) this.findViewById(R.id.timeEditText);

        // Both fields show the current time until a position is set.
        this.dateField.setText(AppUtils.formatDay(new Date()));
        this.dateField.setOnClickListener(new DatePickerClickListener(this, context));

        this.timeField.setText(AppUtils.formatTime(new Date()));
        this.timeField.setOnClickListener(new TimePickerClickListener(this, context));

        this.playButton = (ImageButton) this.findViewById(R.id.playImageButton);
        this.nextButton = (ImageButton) this.findViewById(R.id.nextImageButton);
        this.previousButton = (ImageButton) this.findViewById(R.id.previousImageButton);

        this.nextEventButton = (ImageButton) this.findViewById(R.id.nextEventImageButton);
        this.previousEventButton = (ImageButton) this.findViewById(R.id.previousEventImageButton);

        this.expandButton = (ImageButton) this.findViewById(R.id.expandImageButton);

        this.previousEventToggle =
                new TintedImageButton(this.getContext(), this.previousEventButton, 2131230920);
        this.nextEventToggle =
                new TintedImageButton(this.getContext(), this.nextEventButton, 2131230919);

        this.playButton.setOnClickListener(new ArchiveToggleListener(this));
        this.nextButton.setOnClickListener(new StepForwardClickListener(this));
        this.previousButton.setOnClickListener(new StepBackwardClickListener(this));
        this.nextEventButton.setOnClickListener(new NextEventClickListener(this));
        this.previousEventButton.setOnClickListener(new PreviousEventClickListener(this));
        this.expandButton.setOnClickListener(new ArchiveBrowserToggleListener(this));
    }

}
