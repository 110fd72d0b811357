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
        archiveView.scrollFraction = (float) (pressedTime - viewBegin) / (archiveView.viewEnd - viewBegin);
        archiveView.zoomedIn ^= true;
        archiveView.animating = true;
        archiveView.handler.postDelayed(new AnimationStep(archiveView), 30L);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Handle scrolling logic
        if (archiveView.timelineRect.contains((int) e1.getX(), (int) e1.getY())) {
            long position = archiveView.position;
            long shift = position - archiveView.xToTime(archiveView.timeToX(position) + distanceX);
            long viewEnd = archiveView.viewEnd;
            long viewBegin = archiveView.viewBegin;
            long span = viewEnd - viewBegin;
            long newBegin = archiveView.viewBegin = viewBegin - shift;
            archiveView.viewEnd = viewEnd - shift;
            // Keep the visible range inside the available range
            long rangeBegin = archiveView.rangeBegin;
            if (newBegin < rangeBegin) {
                archiveView.viewBegin = rangeBegin;
                archiveView.viewEnd = rangeBegin + span;
            }
            long newEnd = archiveView.viewEnd;
            long rangeEnd = archiveView.rangeEnd;
            if (newEnd > rangeEnd) {
                archiveView.viewEnd = rangeEnd;
                archiveView.viewBegin = rangeEnd - span;
            }
            archiveView.zoomedIn = false;
            archiveView.invalidate();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Handle single tap up logic
        if (archiveView.timelineRect.contains((int) e.getX(), (int) e.getY())) {
            archiveView.position = archiveView.xToTime(e.getX());
            archiveView.zoomedIn = false;
            archiveView.invalidate();
            PositionListener listener = archiveView.positionListener;
            if (listener != null) {
                long position = archiveView.position;
                BrowserPositionListener browserListener = (BrowserPositionListener) listener;
                browserListener.browser.positionTextView.setText(AppUtils.formatTime(new Date(position)));
                browserListener.browser.updateControls();
                SeekListener seekListener = browserListener.browser.seekListener;
                if (seekListener != null) {
                    seekListener.seekTo(position);
                }
            }
        }
        return true;
    }
}
