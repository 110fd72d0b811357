package com.talvovio.ipcamerarecorder;

import java.util.ArrayList;
import java.util.List;

// One day of the event list
public class DayGroup {
    // Index in the list of the day's first event (just after its date header)
    public int offset;
    // Number of the day's events
    public int count;
    // The day's events while the day is collapsed
    public List<ListItem> hiddenItems = new ArrayList<>();
}
