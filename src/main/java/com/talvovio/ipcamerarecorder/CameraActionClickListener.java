/*
 * Forwards a click on the camera image to the camera view's listener, which is read at click time,
 * so a click does nothing while no listener is set.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

// Click on the camera image
public class CameraActionClickListener implements View.OnClickListener {
    public final CameraView cameraView;

    public CameraActionClickListener(CameraView view) {
        cameraView = view;
    }

    @Override
    public void onClick(View view) {
        CameraViewListener listener = cameraView.listener;
        if (listener != null)
            listener.onImageClick();
    }
}
