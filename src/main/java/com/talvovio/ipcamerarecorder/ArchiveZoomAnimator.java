/*
 * Runs as a task that reposts itself on the view's handler every 30 ms while dragging is set,
 * zooming the timeline one step at a time around scrollFraction. Each step moves the span by a
 * 25th of its length, inward when scrolling is true and outward otherwise, within a two-minute
 * floor and a one-day ceiling.
 */
package com.talvovio.ipcamerarecorder;

public class ArchiveZoomAnimator implements Runnable {
    public final ArchiveView archiveView;

    public ArchiveZoomAnimator(ArchiveView archiveView) {
        this.archiveView = archiveView;
    }

    @Override
    public void run() {
        // Once dragging is cleared the task does not repost, so the loop stops.
        if (!archiveView.dragging) {
            return;
        }
        long timespan = archiveView.viewEnd - archiveView.viewBegin;
        long dt = timespan / 25;
        if (archiveView.scrolling) {
            if ((timespan - dt) > 120000) { //do not zoom into span less than 2 minutes
                // Example: with a 600000 ms span, dt is 24000 and scrollFraction 0.25 moves begin
                // 6000 ms later and end 18000 ms earlier.
                archiveView.viewBegin += (long) ((float) dt * archiveView.scrollFraction);
                archiveView.viewEnd -= (long) ((float) dt * (1.0f - archiveView.scrollFraction));
            }
        } else {
            if ((timespan + dt) < 86400000) { //do not zoom into span longer than a day
                archiveView.viewBegin -= (long) ((float) dt * archiveView.scrollFraction);
                archiveView.viewEnd += (long) ((float) dt * (1.0f - archiveView.scrollFraction));

                if (archiveView.viewBegin < archiveView.dayStart) {
                    archiveView.viewBegin = archiveView.dayStart;
                }
                if (archiveView.viewEnd > archiveView.dayEnd) {
                    archiveView.viewEnd = archiveView.dayEnd;
                }
            } else {
                // If growing would reach a full day, the span snaps to the whole day.
                archiveView.viewBegin = archiveView.dayStart;
                archiveView.viewEnd = archiveView.dayEnd;
            }
        }
        archiveView.invalidate();
        archiveView.handler.postDelayed(this, 30);
    }
}
