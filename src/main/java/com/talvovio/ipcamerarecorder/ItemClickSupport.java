/*
 * Sets one shared click handler on each RecyclerView item view as it is attached, but only if
 * listener is non-null at that moment. The constructor tags the RecyclerView with this instance
 * under item_click_support. It then adds attachListener to the recyclerView's child attach
 * listeners.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;


/**
 * Attaches a click handler to the item views of a RecyclerView.
 */
public class ItemClickSupport {
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }

    public final RecyclerView recyclerView;

    public OnItemClickListener listener;

    /**
     * One click handler shared by every item view: it hands the item's adapter position to listener.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                listener.onItemClicked(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };

    public RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (listener != null) {
                // Views attached before listener is set never get the click handler, even after a
                // listener is assigned later.
                view.setOnClickListener(itemClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }
}
