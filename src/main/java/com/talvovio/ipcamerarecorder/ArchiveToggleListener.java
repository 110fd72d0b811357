/*
 * Flips the archive browser's playing flag on each click, swaps the button icon to match, and
 * passes the new state to the browser's listener when one is set.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

import com.talvovio.cameracloud.R;

// Toggles archive playback
public class ArchiveToggleListener implements View.OnClickListener {
    public final ArchiveBrowserView browserView;

    public ArchiveToggleListener(ArchiveBrowserView view) {
        browserView = view;
    }

    @Override
    public void onClick(View view) {
        // The flag is flipped first so that the icon choice and the listener call both read the
        // new state.
        browserView.playing = !browserView.playing;
        if (browserView.playing)
            browserView.playButton.setImageResource(R.drawable.ic_pause_spin);
        else
            browserView.playButton.setImageResource(R.drawable.ic_play_spin);
        ArchiveListener listener = browserView.listener;
        if (listener != null) {
            listener.onPlayPauseChanged(browserView.playing);
        }
    }
}
