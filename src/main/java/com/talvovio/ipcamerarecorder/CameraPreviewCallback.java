/*
 * Hands camera preview frames one at a time to the login holder's scanner, skipping frames while
 * the scan dialog is shown, and returns every buffer to the camera.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.google.mlkit.vision.common.InputImage;

public class CameraPreviewCallback implements Camera.PreviewCallback {

    public final LoginQRCodeActivity activity;

    public CameraPreviewCallback(LoginQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!activity.scanDialogShown) {
            LoginSession holder = activity.qrScannerHolder;
            // busy is raised before process() so frames that arrive during a scan are skipped; the
            // success and failure listeners receive the same holder.
            if (!holder.busy) {
                holder.busy = true;

                // Frames are read as 640x480 NV21 with no rotation.
                InputImage image = InputImage.fromByteArray(data, 640, 480, 0, ImageFormat.NV21);
                holder.scanner.process(image)
                        .addOnSuccessListener(new QrCodeScanHandler(holder))
                        .addOnFailureListener(new LoginQRCodeFailureListener(holder));
            }
        }

        // return buffer to camera for reuse
        activity.camera.addCallbackBuffer(data);
    }
}
