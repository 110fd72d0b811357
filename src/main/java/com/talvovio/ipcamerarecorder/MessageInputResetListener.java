/*
 * Button callback that clears the message screen's compose state: it empties the text input, hides
 * the attachment preview and drops the attached image path, whatever value is clicked.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

public class MessageInputResetListener implements IpCameraRecorderApp.ButtonClickListener {
    public final MessageActivity activity;

    public MessageInputResetListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int value) {
        activity.messageInput.setText("");
        activity.attachedPreview.setVisibility(View.INVISIBLE);
        activity.attachedImagePath = null;
    }
}
