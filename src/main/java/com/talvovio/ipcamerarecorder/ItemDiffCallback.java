package com.talvovio.ipcamerarecorder;

import java.util.List;

public class ItemDiffCallback extends androidx.recyclerview.widget.o_2.b_2 {
    public final List oldItems;
    public final List newItems;

    public ItemDiffCallback(EventListFragment eventListFragment, List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int d() {
        return oldItems.size();
    }

    @Override
    public int c() {
        return newItems.size();
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = (ListItem) oldItems.get(oldItemPosition);
        ListItem newItem = (ListItem) newItems.get(newItemPosition);
        return oldItem.isSameItem(newItem);
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = (ListItem) oldItems.get(oldItemPosition);
        ListItem newItem = (ListItem) newItems.get(newItemPosition);
        return oldItem.hasSameContent(newItem);
    }
}
