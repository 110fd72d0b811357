package com.talvovio.ipcamerarecorder;

public interface ListItem {
    // 1 for a date header, 2 for a recording
    public int getViewType();

    public long getTimestamp();

    public long getSortTime();

    public boolean hasSameContent(ListItem other);

    public boolean isSameItem(ListItem other);
}
