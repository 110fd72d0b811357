/*
 * Turns a pinch gesture into a new visible time window on the archive view, keeping the moment
 * under the fingers in place. It reads and writes the view's viewBegin and viewEnd fields
 * directly, clamps them to dayStart and dayEnd, and redraws the view.
 */
package com.talvovio.ipcamerarecorder;

import android.view.ScaleGestureDetector;

public class ArchiveScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final ArchiveView archiveView;

    public ArchiveScaleListener(ArchiveView archiveView) {
        this.archiveView = archiveView;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Position of the gesture focus across timelineRect, from 0 at the left edge to 1 at the
        // right edge.
        double f = (double)(detector.getFocusX()-archiveView.timelineRect.left)/(double)(archiveView.timelineRect.width());

        double timespan = archiveView.viewEnd - archiveView.viewBegin;
        // Spreading the fingers gives a factor above 1, so delta is positive and the span shrinks;
        // for example, a 600000 ms span with factor 1.1 gives delta 60000, and with f 0.5 each end
        // moves 30000 ms inward.
        double delta = timespan * (detector.getScaleFactor() - 1.0);

        long viewBegin = (long) ((double) archiveView.viewBegin + delta * f);
        long viewEnd = (long) ((double) archiveView.viewEnd - delta * (1.0 - f));

        // Returning false leaves the view unchanged and lets the detector keep building up scale
        // until a step is accepted.
        if (viewEnd - viewBegin < 120000) {
            return false; //do not zoom into span less than 2 minutes
        }

        archiveView.viewBegin = viewBegin;
        archiveView.viewEnd = viewEnd;

        if(archiveView.viewBegin < archiveView.dayStart) {
            archiveView.viewBegin = archiveView.dayStart;
        }
        if(archiveView.viewEnd > archiveView.dayEnd) {
            archiveView.viewEnd = archiveView.dayEnd;
        }
        archiveView.invalidate();

        return true;
    }
}
