/*
 * Draws a small map of a zoom: an outer border stands for the full frame and an inner rectangle
 * for the visible part, both scaled to the view. setRects stores both rectangles and sets the
 * view's height from the frame's aspect ratio when the frame changes. onDraw draws nothing until a
 * full rect exists.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.talvovio.cameracloud.R;

class ZoomPositionView extends View {
    public Rect fullRect;
    public Rect visibleRect;

    public Paint borderPaint;

    public ZoomPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRects(Rect zoomRect, Rect fullRect) {
        // Layout is redone on the first call or when the full rect differs by value; a change to
        // the zoom rect alone only triggers a redraw.
        boolean reinflate = !(this.fullRect != null && this.fullRect.equals(fullRect));

        this.visibleRect = zoomRect;
        this.fullRect = fullRect;

        if (reinflate) {
            ViewGroup.LayoutParams params = getLayoutParams();

            // Integer math, e.g. width 300 and a 1920x1080 frame give 300*1080/1920 = 168. Layout
            // params must already be set and the frame width must be non-zero.
            params.height = params.width * fullRect.height() / fullRect.width();
            requestLayout();
        } else {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (fullRect == null) {
            return;
        }

        // The zoom coordinates are scaled from frame space to view size with integer math. For
        // example, left 480 in a 1920-wide frame on a 300-wide view gives 300*480/1920 = 75.
        int outWidth = getWidth();
        int outHeight = getHeight();

        // The paint is built on the first draw and then reused. With a 2-pixel stroke, the 1-pixel
        // inset of the outer border keeps it inside the view.
        if (borderPaint == null) {
            borderPaint = new Paint();
            int accentColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
            borderPaint.setColor(accentColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2.0f);
        }

        // Output size border
        canvas.drawRect(1.0f, 1.0f, outWidth - 1, outHeight - 1, borderPaint);

        // Zoomed area, scaled to the view size
        canvas.drawRect(
                outWidth * visibleRect.left / fullRect.width(),
                outHeight * visibleRect.top / fullRect.height(),
                outWidth * visibleRect.right / fullRect.width(),
                outHeight * visibleRect.bottom / fullRect.height(),
                borderPaint);
    }
}
