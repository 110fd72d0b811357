/*
 * Holds list items plus loaded and total counters, both starting at zero.
 */
package com.talvovio.ipcamerarecorder;

import java.util.ArrayList;
import java.util.List;

public class ItemListState {
    public List<ListItem> items = new ArrayList<>();
    public int loadedCount = 0;
    public int totalCount = 0;
}
