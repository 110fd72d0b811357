/*
 * Turns gestures on an ArchiveView into changes of its visible time range and playback position by
 * writing the view's public fields directly. A scroll that starts inside the timeline rectangle
 * shifts the range by the time that matches the pixel distance, then clamps it to the day bounds.
 * A tap there moves the position and passes it along the holder's listener chain. A long press
 * starts a zoom animation. Pixel and time values are converted through the view's xToTime and
 * timeToX.
 */
package com.talvovio.ipcamerarecorder;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Date;

public class ArchiveViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ArchiveView archiveView;

    public ArchiveViewGestureListener(ArchiveView view) {
        this.archiveView = view;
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
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // Remember where the press was relative to the visible range and start the animation
        long pressedTime = archiveView.xToTime(e.getX());
        long viewBegin = archiveView.viewBegin;
        // This is the fraction of the visible span where the press landed. For example, a press at
        // time 1500 in a 1000–3000 range gives 500 / 2000 = 0.25.
        archiveView.scrollFraction = (float) (pressedTime - viewBegin) / (archiveView.viewEnd - viewBegin);
        // XOR with true toggles the flag, so successive long presses alternate scrolling on and
        // off.
        archiveView.scrolling ^= true;
        archiveView.dragging = true;
        archiveView.handler.postDelayed(new ArchiveZoomAnimator(archiveView), 30L);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Handle scrolling logic
        if (archiveView.timelineRect.contains((int) e1.getX(), (int) e1.getY())) {
            long position = archiveView.position;
            // shift is the time covered by distanceX pixels, measured at the current position. A
            // positive distanceX (finger moving left) makes shift negative, so the range moves
            // later in time.
            long shift = position - archiveView.xToTime(archiveView.timeToX(position) + distanceX);
            long viewEnd = archiveView.viewEnd;
            long viewBegin = archiveView.viewBegin;
            long span = viewEnd - viewBegin;
            long newBegin = archiveView.viewBegin = viewBegin - shift;
            archiveView.viewEnd = viewEnd - shift;
            // Keep the visible range inside the available range
            long rangeBegin = archiveView.dayStart;
            // Clamping keeps the span fixed: with span 100 and dayStart 0, a newBegin of -20
            // becomes the range 0–100. The end check runs second, so if the span is longer than
            // the day, the end bound wins and the begin falls before dayStart.
            if (newBegin < rangeBegin) {
                archiveView.viewBegin = rangeBegin;
                archiveView.viewEnd = rangeBegin + span;
            }
            long newEnd = archiveView.viewEnd;
            long rangeEnd = archiveView.dayEnd;
            if (newEnd > rangeEnd) {
                archiveView.viewEnd = rangeEnd;
                archiveView.viewBegin = rangeEnd - span;
            }
            archiveView.scrolling = false;
            archiveView.invalidate();
        }
        // This returns true for every scroll, even one that starts outside the timeline, so the
        // gesture always counts as consumed.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Handle single tap up logic
        if (archiveView.timelineRect.contains((int) e.getX(), (int) e.getY())) {
            archiveView.position = archiveView.xToTime(e.getX());
            archiveView.scrolling = false;
            archiveView.invalidate();
            // The listener is cast to ArchiveViewHolder. Its view's time field, navigation buttons
            // and seek listener are then updated in that order with the new position.
            Placeholder listener = archiveView.listener;
            if (listener != null) {
                long position = archiveView.position;
                ArchiveViewHolder browserListener = (ArchiveViewHolder) listener;
                browserListener.view.timeField.setText(AppUtils.formatTime(new Date(position)));
                browserListener.view.updateNavigationButtons();
                ArchiveListener seekListener = browserListener.view.listener;
                if (seekListener != null) {
                    seekListener.onSeek(position);
                }
            }
        }
        return true;
    }
}
