package com.talvovio.ipcamerarecorder;

import java.util.Date;

public class DateHeaderItem implements ListItem {
    public Date timestamp;
    public int level;
    public boolean expanded;

    public DateHeaderItem(Date timestamp) {
        this.timestamp = new Date(timestamp.getTime());
        this.level = 0;
        this.expanded = true;
    }

    public DateHeaderItem(DateHeaderItem old) {
        this.timestamp = new Date(old.timestamp.getTime());
        this.level = old.level;
        this.expanded = old.expanded;
    }

    @Override
    public int getViewType() {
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

    @Override
    public boolean hasSameContent(ListItem other) {
        return ListItemComparisons.areContentsEqual(this, other);
    }

    @Override
    public boolean isSameItem(ListItem other) {
        return ListItemComparisons.areSameItem(this, other);
    }
}
