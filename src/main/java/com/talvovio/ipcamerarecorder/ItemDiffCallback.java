/*
 * Lets DiffUtil work out the changes between two ListItem lists by handing the identity and
 * content checks to each old item's isSameItem and hasSameContent.
 */
package com.talvovio.ipcamerarecorder;

import java.util.List;

public class ItemDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    public final List<ListItem> oldItems;
    public final List<ListItem> newItems;

    public ItemDiffCallback(EventListFragment eventListFragment, List<ListItem> oldItems, List<ListItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = oldItems.get(oldItemPosition);
        ListItem newItem = newItems.get(newItemPosition);
        // DiffUtil compares contents only for pairs this accepts; false turns the pair into a
        // removal plus an insertion instead of a change.
        return oldItem.isSameItem(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ListItem oldItem = oldItems.get(oldItemPosition);
        ListItem newItem = newItems.get(newItemPosition);
        // False makes DiffUtil report the row as changed, so it gets rebound.
        return oldItem.hasSameContent(newItem);
    }
}
