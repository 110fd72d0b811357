package com.talvovio.ipcamerarecorder;

import android.os.Handler;
import android.widget.CompoundButton;

/**
 * Check changed listener which automatically sets back the check value after a short delay
 */
public class DelayedCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CameraListAdapter owner;
    public final int position;

    public DelayedCheckListener(CameraListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            return;
        }

        // Notify and uncheck after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (owner.itemListener != null) {
                    owner.itemListener.onItemChecked(position);
                }

                // Set back to false
                buttonView.setChecked(false);
            }
        }, 150);
    }
}
