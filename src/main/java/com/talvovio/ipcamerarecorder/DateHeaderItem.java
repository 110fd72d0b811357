/*
 * A day-start row in the event list, with view type 1, whose timestamp is its display time, sort
 * key and day start alike. The list-diffing equality checks are handed to ListItemComparisons.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Date;

public class DateHeaderItem implements ListItem {
    public Date timestamp;
    public int level;
    public boolean expanded;
    // Number of events of the day
    public int count;
    public boolean error;

    public DateHeaderItem(Date timestamp) {
        // Copies the Date, so later changes to the caller's object do not move this header.
        this.timestamp = new Date(timestamp.getTime());
        this.level = 0;
        this.expanded = true;
    }

    public DateHeaderItem(Date timestamp, boolean expanded) {
        this(timestamp);
        this.expanded = expanded;
    }

    /**
     * Copies every field and makes a fresh Date, so the copy can be changed without affecting the
     * original.
     */
    public DateHeaderItem(DateHeaderItem old) {
        this.timestamp = new Date(old.timestamp.getTime());
        this.level = old.level;
        this.expanded = old.expanded;
        this.count = old.count;
        this.error = old.error;
    }

    @Override
    public int getViewType() {
        // Type 1 is the header case that ListItemComparisons switches on.
        return 1;
    }

    @Override
    public long getTimestamp() {
        return timestamp.getTime();
    }

    @Override
    public long getSortTime() {
        return timestamp.getTime();
    }

    public long getDayStart() {
        return getSortTime();
    }

    @Override
    public boolean hasSameContent(ListItem other) {
        return ListItemComparisons.areContentsEqual(this, other);
    }

    @Override
    public boolean isSameItem(ListItem other) {
        return ListItemComparisons.areSameItem(this, other);
    }
}
