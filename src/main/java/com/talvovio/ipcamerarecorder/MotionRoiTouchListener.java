/*
 * Turns touches on a camera view's motion grid into painting or erasing region-of-interest cells.
 * The grid redraws as the finger moves, and the region is stored in the camera's motion config
 * when the finger lifts.
 */
package com.talvovio.ipcamerarecorder;

import android.view.MotionEvent;
import android.view.View;

public class MotionRoiTouchListener implements View.OnTouchListener {

    public final CameraView cameraView;

    public MotionRoiTouchListener(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MotionGridView grid = this.cameraView.motionGrid;
        float x = event.getX();
        float y = event.getY();
        int cell;
        // Without a region, or with a zero resolution, every touch maps to cell 0.
        if (grid.roi == null || grid.roi.resX <= 0 || grid.roi.resY <= 0) {
            cell = 0;
        } else {
            // Cells are numbered row by row. On a 320x240 grid at 16x12, each cell is 20x20, so a
            // touch at (45, 30) falls in row 1, column 2, which is cell 1*16+2 = 18.
            float cellWidth = (float)grid.getWidth() / (float)grid.roi.resX;
            float cellHeight = (float)grid.getHeight() / (float)grid.roi.resY;
            // a finger past an edge stays on the edge's cells
            cell = Math.min(Math.max((int)(y / cellHeight), 0), grid.roi.resY - 1) * grid.roi.resX
                    + Math.min(Math.max((int)(x / cellWidth), 0), grid.roi.resX - 1);
        }

        // The cell under the first touch fixes the mode for the whole gesture: starting on an
        // unmarked cell adds, and starting on a marked one erases.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean addMode;
            if (!this.cameraView.motionGrid.roi.exists(cell)) {
                addMode = true;
            } else {
                addMode = false;
            }

            this.cameraView.motionAddMode = addMode;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.cameraView.motionAddMode) {
                this.cameraView.motionGrid.roi.add(cell);
            } else {
                this.cameraView.motionGrid.roi.remove(cell);
            }

            this.cameraView.motionGrid.invalidate();
        }

        // The config is written only when the finger lifts, not on every move.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(this.cameraView.cameraId);
            motionConfig.motionRoi = this.cameraView.motionGrid.roi;
            IpCameraRecorderApp.setMotionConfig(this.cameraView.cameraId, motionConfig);
        }

        // Consuming ACTION_DOWN is what makes the view deliver the following move and up events.
        return true;
    }
}
