/*
 * Pans a zoomed camera image by dragging. Scroll distances in screen pixels are scaled into bitmap
 * coordinates, then bitmapRect is shifted and kept inside sourceRect. After a move it resets
 * frameTime, redraws and reports the new bounds, and a single tap reports the end of the touch.
 * Down and fling keep the default behaviour.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final CameraSurfaceView view;

    public CameraGestureListener(CameraSurfaceView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // No rectangles or a zero-width surface means nothing to pan, and returning false leaves
        // the scroll unconsumed.
        if (view.bitmapRect == null || view.surfaceRect == null) {
            return false;
        }
        if (view.surfaceRect.width() == 0) {
            return false;
        }
        // The scale is bitmap pixels per screen pixel: a 640-wide bitmapRect on a 1280-wide
        // surface gives 0.5, so a 100 px drag moves the image 50 px.
        float displayScale = (float) view.bitmapRect.width()
                / (float) view.surfaceRect.width();
        float dx = displayScale * distanceX;
        float displayScaleV = (float) view.bitmapRect.height()
                / (float) view.surfaceRect.height();
        float dy = displayScaleV * distanceY;
        // A shift that would push an edge outside is cut to land exactly on it; for example, right
        // 1900, sourceRect.right 1920 and dx 50 give dx 20.
        if (view.bitmapRect.right + dx > view.sourceRect.right) {
            dx = view.sourceRect.right - view.bitmapRect.right;
        }
        if (view.bitmapRect.left + dx < 0) {
            dx = -view.bitmapRect.left + view.sourceRect.left;
        }
        if (view.bitmapRect.bottom + dy > view.sourceRect.bottom) {
            dy = view.sourceRect.bottom - view.bitmapRect.bottom;
        }
        if (view.bitmapRect.top + dy < 0) {
            dy = -view.bitmapRect.top + view.sourceRect.top;
        }
        // The int cast drops fractions, so a single event of less than one bitmap pixel does not
        // move the image.
        view.bitmapRect.offset((int) dx, (int) dy);
        view.frameTime = -1;
        view.invalidate();
        if (view.touchListener != null) {
            view.touchListener.onBoundsChanged(view.bitmapRect, view.sourceRect);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (view.touchListener != null) {
            view.touchListener.onTouchEnd();
        }
        // Returning false leaves the tap unconsumed, so other handling can still see it.
        return false;
    }
}
