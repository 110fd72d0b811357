/*
 * Draws a motion-detection grid: green lines split the view into roi.resX by roi.resY cells, roi's
 * active cells are filled translucent green, and otherRoi's translucent red. Cells active in both
 * are drawn only in red. Nothing is drawn until roi has positive dimensions.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class MotionGridView extends View {
    public Paint gridPaint;
    public Paint activePaint;
    public Paint otherPaint;

    public MotionRoi roi;
    public MotionRoi otherRoi;

    public MotionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gridPaint = new Paint();
        gridPaint.setARGB(64, 0, 255, 0);
        gridPaint.setStrokeWidth(3);

        activePaint = new Paint();
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setARGB(32, 0, 255, 0);

        otherPaint = new Paint();
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setARGB(32, 255, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (roi == null || roi.resX <= 0 || roi.resY <= 0) {
            return;
        }

        // Cell size in pixels: a 600-pixel-wide view with resX 20 gives 30-pixel cells.
        float dx = (float)getWidth() / roi.resX;
        float dy = (float)getHeight() / roi.resY;

        for (int x = 0; x < roi.resX; ++x) {
            canvas.drawLine(x * dx, 0, x * dx, getHeight(), gridPaint);
        }
        for (int y = 0; y < roi.resY; ++y) {
            canvas.drawLine(0, y * dy, getWidth(), y * dy, gridPaint);
        }
        for (int i = 0; i < roi.activeSet.length; ++i) {
            if (otherRoi != null && otherRoi.exists(roi.activeSet[i])) {
                continue;
            }
            // Row-major decoding: with resX 20, cell 45 is column 5, row 2.
            int x = roi.activeSet[i] % roi.resX;
            int y = roi.activeSet[i] / roi.resX;
            canvas.drawRect(x * dx, y * dy, (x + 1) * dx, (y + 1) * dy, activePaint);
        }
        if (otherRoi != null) {
            for (int i = 0; i < otherRoi.activeSet.length; ++i) {
                // Decodes with otherRoi's own width but places the cell using roi's cell size.
                int x = otherRoi.activeSet[i] % otherRoi.resX;
                int y = otherRoi.activeSet[i] / otherRoi.resX;
                canvas.drawRect(x * dx, y * dy, (x + 1) * dx, (y + 1) * dy, otherPaint);
            }
        }
    }
}
