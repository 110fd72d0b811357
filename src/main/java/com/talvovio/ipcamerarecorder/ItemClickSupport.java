/*
 * Sets one shared click handler on each RecyclerView item view as it is attached, but only if
 * listener is non-null at that moment. The constructor tags the RecyclerView with this instance
 * under item_click_support. It then adds attachListener to the list in recyclerView.F, creating
 * that list when it is null.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import java.util.ArrayList;

/**
 * Attaches a click handler to the item views of a RecyclerView.
 */
public class ItemClickSupport {
    public interface OnItemClickListener {}

    public final RecyclerView recyclerView;

    public OnItemClickListener listener;

    /**
     * An anonymous ItemClickHandler with no members overridden here, shared by every item view.
     */
    public ItemClickHandler itemClickListener = new ItemClickHandler() {
    };

    public RecyclerView.o_2 attachListener = new RecyclerView.o_2() {
        @Override
        public void a(View view) {
            if (listener != null) {
                // Views attached before listener is set never get the click handler, even after a
                // listener is assigned later.
                view.setOnClickListener(itemClickListener);
            }
        }

        @Override
        public void b(View view) {
        }
    };

    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        if (recyclerView.F == null) {
            recyclerView.F = new ArrayList<>();
        }
        recyclerView.F.add(attachListener);
    }
}
