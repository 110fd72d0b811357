/*
 * Turns pinch gestures into a new crop rectangle of the camera frame. Each scale step grows or
 * shrinks the crop around the pinch focus and keeps the source frame's aspect ratio. The crop is
 * then clamped inside the source frame and the zoom is capped. The view stores the result,
 * redraws, and reports the new bounds to its touch listener.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;

public class CameraZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CameraSurfaceView cameraView;

    public CameraZoomListener(CameraSurfaceView view) {
        cameraView = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A touch listener that is present but inactive blocks zooming; with no listener, zooming
        // goes ahead.
        if ((cameraView.touchListener != null) && (!cameraView.touchListener.isActive()))
            return false;
        // The focus becomes a 0..1 fraction of the surface, which splits the size change between
        // the left and right sides.
        float x = (detector.getFocusX() - cameraView.surfaceRect.left) /
                cameraView.surfaceRect.width();
        float y = (detector.getFocusY() - cameraView.surfaceRect.top) /
                cameraView.surfaceRect.height();
        // Size change in bitmap pixels. A factor of 1.1 on a 100-wide crop with x = 0.5 gives w =
        // 10, so left moves in by 5 and right by 5, and the 90-wide result zooms in.
        float w = (detector.getScaleFactor() - 1f) * cameraView.bitmapRect.width();
        float h = (detector.getScaleFactor() - 1f) * cameraView.bitmapRect.height();
        int left = (int)(cameraView.bitmapRect.left + w * x);
        int right = (int)(cameraView.bitmapRect.right - w * (1f - x));
        int top = (int)(cameraView.bitmapRect.top + h * y);
        // Bottom comes from the new width rather than from h, which keeps the crop at the source
        // aspect ratio.
        int bottom = top + (right - left) * cameraView.sourceRect.height() / cameraView.sourceRect.width();
        // Keep the zoomed area inside the source frame
        if (left < 0) {
            // This is a width measured from zero, which matches left being set to 0 below.
            right = (bottom - top) * cameraView.sourceRect.width() / cameraView.sourceRect.height();
            if (right > cameraView.sourceRect.right)
                right = cameraView.sourceRect.right;
            left = 0;
        }
        if (right > cameraView.sourceRect.right) {
            right = cameraView.sourceRect.right;
            left = right - (bottom - top) * cameraView.sourceRect.width() / cameraView.sourceRect.height();
            if (left < 0) {
                left = 0;
            }
        }
        if (top < 0) {
            bottom = (right - left) * cameraView.sourceRect.height() / cameraView.sourceRect.width();
            if (bottom > cameraView.sourceRect.bottom)
                bottom = cameraView.sourceRect.bottom;
            top = 0;
        }
        if (bottom > cameraView.sourceRect.bottom) {
            bottom = cameraView.sourceRect.bottom;
            top = bottom - (right - left) * cameraView.sourceRect.height() / cameraView.sourceRect.width();
            if (top < 0) {
                top = 0;
            }
        }
        // Limit the zoom factor
        if (right - left == 0)
            return true;
        // Integer division. A 1920-wide source with a 120-wide crop gives 16, so that step is
        // dropped; a 128-wide crop gives 15 and is allowed.
        if (cameraView.sourceRect.width() / (right - left) > 15)
            return true;
        cameraView.bitmapRect.left = left;
        cameraView.bitmapRect.right = right;
        cameraView.bitmapRect.top = top;
        cameraView.bitmapRect.bottom = bottom;
        cameraView.frameTime = -1;
        cameraView.invalidate();
        if (cameraView.touchListener != null)
            cameraView.touchListener.onBoundsChanged(cameraView.bitmapRect, cameraView.sourceRect);
        return true;
    }

    /**
     * The base class returns true here, so the gesture goes on to onScale.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
    }
}
