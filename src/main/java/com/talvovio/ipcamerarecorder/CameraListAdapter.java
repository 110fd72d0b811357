/*
 * One RecyclerView adapter serves three lists, chosen by itemKind and the selectable, groupPreview
 * and compact flags. In archive mode a purchase row is inserted at position 1, so getCamera shifts
 * every later position back by one into cameras. The listener arrives as an Object and is stored
 * under whichever of the two interfaces it implements. When binding, a tile's taps go to
 * CameraItemListener if one is set, else to AdapterListener, else nowhere. updateItem refreshes a
 * visible tile in place, without rebinding it.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talvovio.cameracloud.R;

import java.util.List;

/**
 * Camera tiles: the camera grid (live or recorded images; in archive mode a purchase item at
 * position 1), the list of discovered cameras, and a group's camera picker and preview.
 */
public class CameraListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Camera grid and discovered camera list
     */
    public interface CameraItemListener {
        void onItemClick(int position);
        void onCameraLongClick(int position);
        void onItemChecked(int position);
        void onCameraCredentialsRequested(int position);
        void onPurchaseClick();
    }

    /**
     * Group camera picker
     */
    public interface AdapterListener {
        void onCameraToggled(int position);
        void onCameraLocked(int position);
        void onGroupItemClicked(int position);
        void onGroupItemLongClicked(int position);
        void onListEmpty();
    }

    public final List<IpCamera> cameras;
    public final RecyclerView recyclerView;
    public CameraItemListener itemListener;
    public AdapterListener adapterListener;
    /**
     * This handler is given to each tile's surface view when the holder is created.
     */
    public final Handler sizeHandler;
    public boolean archiveMode;
    public final int itemKind;          // 1 grid tile, 2 discovered camera
    public final boolean selectable;    // group picker: a tap (de)selects the camera
    public final boolean groupPreview;  // shown only
    public final boolean compact;       // no status overlays

    public CameraListAdapter(List<IpCamera> cameras, RecyclerView recyclerView, Object listener, Handler sizeHandler,
                             int mode, int itemKind, boolean selectable, boolean groupPreview, boolean compact) {
        this.cameras = cameras;
        this.recyclerView = recyclerView;
        // An object implementing both interfaces fills both fields, but onBindViewHolder then uses
        // only the item listener's branch.
        if (listener instanceof CameraItemListener)
            itemListener = (CameraItemListener) listener;
        if (listener instanceof AdapterListener)
            adapterListener = (AdapterListener) listener;
        this.sizeHandler = sizeHandler;
        this.archiveMode = mode == 1;
        this.itemKind = itemKind;
        this.selectable = selectable;
        this.groupPreview = groupPreview;
        this.compact = compact;
        // Emptiness is reported only here, at construction; a list that empties later does not
        // trigger onListEmpty from this class.
        if (adapterListener != null && cameras.isEmpty())
            adapterListener.onListEmpty();
    }

    public class CameraHolder extends RecyclerView.ViewHolder {
        public final CameraView cameraView;
        public final TextView nameText;
        public final CheckBox selectedCheckBox;
        public final Button credentialsButton;
        /**
         * These hold the image size the tile was last laid out for; 0 forces the next update to
         * apply the aspect ratio.
         */
        public int shownWidth = 0, shownHeight = 0;

        public CameraHolder(View itemView) {
            super(itemView);
            cameraView = itemView.findViewById(R.id.cameraView);
            nameText = itemView.findViewById(R.id.cameraNameTextView);
            selectedCheckBox = itemView.findViewById(R.id.selectedCheckBox);
            credentialsButton = itemView.findViewById(R.id.itemCredentialsButton);
            cameraView.surfaceView.handler = sizeHandler;
        }

        public void update(IpCamera camera) {
            ImageParams params = camera.imageParams;
            if (params == null)
                return;
            // The tile's height follows its width at the image's aspect ratio
            if (params.width > 0 && params.height > 0 && (params.width != shownWidth || params.height != shownHeight)) {
                shownWidth = params.width;
                shownHeight = params.height;
                cameraView.setAspectRatioFromSize(params.width, params.height);
                cameraView.aspectLayout.setAspectRatioFromSize(params.width, params.height);
                cameraView.aspectLayout.setResizeDimension(3);
                cameraView.requestLayout();
            }
            cameraView.updateFromParams(params, compact);
            if (credentialsButton != null)
                credentialsButton.setVisibility(params.connectionState == 2 ? View.VISIBLE : View.GONE);
        }
    }

    public static class PurchaseHolder extends RecyclerView.ViewHolder {
        public PurchaseHolder(View itemView) {
            super(itemView);
        }
    }

    public void setMode(int mode) {
        archiveMode = mode == 1;
        // A full refresh is needed because turning archive mode on or off adds or removes the
        // purchase row and shifts every later position.
        notifyDataSetChanged();
    }

    public IpCamera getCamera(int position) {
        // With archive mode on and 3 cameras there are 4 positions. Position 0 maps to camera 0,
        // position 1 is the purchase row, and positions 2 and 3 map to cameras 1 and 2.
        return cameras.get((archiveMode && position > 1) ? position - 1 : position);
    }

    // Updates a shown item in place (image state, overlays)
    public void updateItem(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // For an off-screen position no holder is found and nothing happens; the purchase row is
        // never a CameraHolder.
        if (holder instanceof CameraHolder && position < getItemCount())
            ((CameraHolder) holder).update(getCamera(position));
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the purchase row; every other row uses itemKind, 1 or 2.
        return (archiveMode && position == 1) ? 0 : itemKind;
    }

    @Override
    public int getItemCount() {
        // An empty list gets no purchase row, so position 1 exists only when there is at least one
        // camera.
        return cameras.size() + ((archiveMode && cameras.size() > 0) ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.camera_purchase_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams)
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            return new PurchaseHolder(view);
        }
        // Every itemKind other than 1 uses the discovered camera layout.
        return new CameraHolder(inflater.inflate(viewType == 1 ? R.layout.camera_grid_item : R.layout.camera_discovered_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PurchaseHolder) {
            View buyButton = viewHolder.itemView.findViewById(R.id.purchaseButton);
            buyButton.setOnClickListener(v -> {
                if (itemListener != null)
                    itemListener.onPurchaseClick();
            });
            // The purchase row is hidden while premium features are enabled, but it still takes
            // position 1.
            viewHolder.itemView.setVisibility(IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures() ? View.GONE : View.VISIBLE);
            return;
        }
        CameraHolder holder = (CameraHolder) viewHolder;
        IpCamera camera = getCamera(position);
        holder.cameraView.setImageType(archiveMode ? 1 : 0);
        holder.cameraView.surfaceView.frameTime = -1;
        holder.cameraView.setCameraId(camera.cameraId);
        holder.cameraView.setResizeDimension(2);
        // A recycled holder may have shown another camera, so resetting the size makes update()
        // apply this camera's aspect ratio.
        holder.shownWidth = 0;
        holder.shownHeight = 0;
        holder.nameText.setText(camera.getCameraName(holder.itemView.getContext()));
        // The checkbox shows in the group picker and in the discovered camera list.
        holder.selectedCheckBox.setVisibility((selectable || itemKind == 2) ? View.VISIBLE : View.GONE);
        holder.selectedCheckBox.setChecked(camera.selected);

        if (itemListener != null) {
            holder.cameraView.surfaceView.setOnClickListener(new IndexClickListener(this, position));
            holder.cameraView.surfaceView.setOnLongClickListener(v -> {
                itemListener.onCameraLongClick(position);
                return true;
            });
            holder.cameraView.hdSwitch.setOnCheckedChangeListener(new DelayedCheckListener(this, position));
            holder.selectedCheckBox.setOnClickListener(v -> itemListener.onItemChecked(position));
            if (holder.credentialsButton != null)
                holder.credentialsButton.setOnClickListener(v -> itemListener.onCameraCredentialsRequested(position));
        } else if (adapterListener != null) {
            holder.cameraView.surfaceView.setOnClickListener(v -> {
                // Premium status is checked at tap time, so a change takes effect without
                // rebinding.
                if (IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures())
                    adapterListener.onCameraToggled(position);
                else
                    adapterListener.onCameraLocked(position);
            });
            holder.cameraView.surfaceView.setOnLongClickListener(v -> {
                adapterListener.onGroupItemLongClicked(position);
                return true;
            });
        } else {
            // With no listener the tile is display only, and taps are ignored.
            holder.cameraView.surfaceView.setOnClickListener(null);
            holder.cameraView.surfaceView.setClickable(false);
        }
        holder.update(camera);
    }
}
