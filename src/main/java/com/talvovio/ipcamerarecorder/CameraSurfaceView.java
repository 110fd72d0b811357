/*
 * A SurfaceView that runs its own render thread to pull camera frames from IpCameraRecorderApp
 * into one reusable bitmap and draw them stretched over the whole surface. surfaceChanged stops
 * any running thread, records the new size, paints the background when no usable image parameters
 * exist, then starts a fresh thread; surfaceDestroyed only stops it. Each loop pass polls
 * isImageReady, recreates the bitmap when the result is 6, posts a resize message to the owner's
 * handler, and renders under a lock on the holder that getBitmapCopy also takes. The owner sets
 * cameraId, imageType, paused and handler from outside.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.view.GestureDetectorCompat;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public SurfaceHolder holder;
    public Thread renderThread = null;
    public int viewWidth = 0, viewHeight = 0;

    public Paint bitmapPaint, backgroundPaint;

    public ArchiveViewCallbacks touchListener;
    public GestureDetectorCompat gestureHelper;
    public ScaleGestureDetector scaleDetector;

    /**
     * Written by the UI thread in surfaceChanged and stopRenderThread and read by the render loop;
     * volatile makes the cleared flag visible so the loop exits and join returns.
     */
    public volatile boolean running;

    /**
     * The render loop idles while this or imageType is still -1.
     */
    public int cameraId = -1;
    /**
     * -1 means no frame has been drawn yet; after a successful render it holds the negated
     * renderBitmap result and is passed back to isImageReady and renderBitmap.
     */
    public long frameTime = -1;
    public int imageType = -1;

    public Rect surfaceRect;
    public Rect sourceRect;
    public Rect bitmapRect;

    public Handler handler = null;
    public int resizeMessageWhat;

    /**
     * 1 sizes the view from its height, 2 from its width; any other value is only logged and no
     * resize message is sent.
     */
    public int aspectMode = 1;

    public Bitmap frameBitmap = null;

    /**
     * Static, so it counts instances across all views; each constructor increments it and it
     * prefixes several log lines.
     */
    public static int logCounter = 1;

    public boolean paused = false;

    /**
     * Registering this as the holder callback lets the surface lifecycle start and stop the render
     * thread.
     */
    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logCounter++;

        holder = this.getHolder();
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(77, 77, 77));
    }

    /**
     * newVal appears only in the log; the bundle carries the image's own width and height plus
     * cameraId. handler must be non-null, which the render loop checks before calling.
     */
    public final void sendResizeMessage(int newVal, ImageParams imageParams) {
        IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", "resize: " +
                viewWidth + " x " + viewHeight + " -> " + newVal);
        final Bundle data = new Bundle();
        data.putInt("width", imageParams.width);
        data.putInt("height", imageParams.height);
        data.putInt("cameraId", cameraId);
        final android.os.Message msg = android.os.Message.obtain();
        msg.what = resizeMessageWhat;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", logCounter +
                " -> surfaceChanged: " + width + " x " + height);

        // Stopping first means the old thread never draws while viewWidth, viewHeight and
        // surfaceRect are being replaced.
        stopRenderThread();

        viewWidth = width;
        viewHeight = height;
        surfaceRect = new Rect(0, 0, viewWidth, viewHeight);

        // Make sure we get screen correctly painted with background color even when there's no
        // image to render
        final ImageParams imageParams = IpCameraRecorderApp.getImageParams(this.cameraId, this.imageType);
        // Without this the surface would stay unpainted until the render loop draws, which it does
        // not while paused or while the ids are -1.
        if (imageParams == null || imageParams.errorCode != 0) {
            final Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                IpCameraRecorderApp.log(Log.ERROR, "CameraSurfaceView", "Cannot draw onto the canvas as it's null");
            } else {
                canvas.drawRect(surfaceRect, backgroundPaint);
                holder.unlockCanvasAndPost(canvas);
            }
        }

        // The new thread starts as if no frame had been rendered yet.
        frameTime = -1;
        running = true;
        renderThread = new Thread(this);
        renderThread.start();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRenderThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setTouchDetectors supplies the detectors, touches fall through to default
        // handling.
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        // The scale result is stored first so gestureHelper still receives every event even when
        // scaling consumed it.
        boolean r = scaleDetector.onTouchEvent(event);
        return (gestureHelper.onTouchEvent(event) || r)
                || super.onTouchEvent(event);
    }

    @Override
    public void run() {
        while (running) {
            // Nothing to render yet: sleep briefly and poll again.
            if (paused || cameraId == -1 || imageType == -1 || getVisibility() != VISIBLE) {
                waitFor(10);
                continue;
            }

            int ret = 0;
            if (frameBitmap != null) {
                ret = IpCameraRecorderApp.isImageReady(this.cameraId, frameBitmap.getWidth(),
                        frameBitmap.getHeight(), this.frameTime, this.imageType);
            } else {
                // No bitmap yet: fetch the image parameters first
                ret = 6;
            }
            // 201 only retries after 10 ms and keeps frameTime; any other nonzero result resets
            // frameTime, and 6 additionally reloads the image parameters.
            if (ret != 0) {
                if (ret == 201) {
                    waitFor(10);
                    continue;
                }
                this.frameTime = -1;
                if (ret == 6) {
                    final ImageParams imageParams = IpCameraRecorderApp.getImageParams(this.cameraId, this.imageType);
                    if (imageParams != null && imageParams.errorCode == 0) {
                        // If parameters are missing, in error or zero width, ret stays nonzero and
                        // this pass draws only the background.
                        if (imageParams.width > 0) {
                            frameBitmap = Bitmap.createBitmap(imageParams.width, imageParams.height, Bitmap.Config.ARGB_8888);
                            sourceRect = new Rect(0, 0, imageParams.width, imageParams.height);
                            bitmapRect = new Rect(0, 0, imageParams.width, imageParams.height);

                            IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", logCounter +
                                    " -> createBitmap: " + imageParams.width + " x " + imageParams.height);

                            if (handler != null) {
                                switch (aspectMode) {
                                    case 1:
                                        // Width that fits the view height at the image aspect ratio
                                        sendResizeMessage(viewHeight * imageParams.width / imageParams.height, imageParams);
                                        break;

                                    case 2:
                                        // Height that fits the view width at the image aspect ratio
                                        sendResizeMessage(viewWidth * imageParams.height / imageParams.width, imageParams);
                                        break;

                                    default:
                                        IpCameraRecorderApp.log(Log.ERROR, "CameraSurfaceView",
                                                "Aspect not supported? " + aspectMode);
                                }
                            }

                            ret = 0;
                        }
                    }
                }
            }

            // Starting from ret means a nonzero ret skips renderBitmap and falls through to the
            // background branch.
            long renderResult = ret;
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Same lock as getBitmapCopy, so a copy never sees the bitmap while
                    // renderBitmap is filling it.
                    synchronized (holder) {
                        if (ret == 0) {
                            renderResult = IpCameraRecorderApp.renderBitmap(this.cameraId,
                                    this.frameBitmap, this.frameTime, this.imageType);
                        }
                        // A positive result draws background; zero or negative draws the bitmap
                        // and stores its negation, so -1234 makes frameTime 1234.
                        if (renderResult > 0) {
                            canvas.drawRect(surfaceRect, backgroundPaint);
                        } else {
                            this.frameTime = -renderResult;
                            // The bitmap is stretched to surfaceRect; keeping the aspect ratio
                            // relies on the owner resizing the layout after the resize message.
                            canvas.drawBitmap(this.frameBitmap, bitmapRect, surfaceRect, bitmapPaint);
                        }
                    }
                }
            } finally {
                // Unlocking in finally posts the canvas even if rendering throws, so the surface
                // is not left locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Throttle by 40 ms only when nothing was drawn; after a drawn frame the loop polls
            // again at once.
            if (canvas == null || renderResult > 0) {
                waitFor(40);
            }
        }
    }

    /**
     * Below 10 ms it sleeps once; otherwise it sleeps in 10 ms slices and rechecks running, so
     * waitFor(40) is four slices and a stop request waits at most one slice. Interruptions are
     * printed and the wait continues.
     */
    public final void waitFor(int ms) {
        if (running && ms < 10) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            int waitTime = 0;
            while (running && waitTime++ < ms / 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing unless running; otherwise it clears the flag and joins, retrying after each
     * interruption until the thread has ended. Callers are the surface callbacks, which block
     * until the current loop pass finishes.
     */
    public final void stopRenderThread() {
        if (running) {
            running = false;
            boolean retry = true;
            while (retry) {
                try {
                    // Safely stop the render thread
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    IpCameraRecorderApp.log(Log.DEBUG, "CameraSurfaceView", "surfaceDestroyed exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null until the render loop has created its first bitmap.
     */
    public Bitmap getBitmapCopy() {
        synchronized (holder) {
            if (frameBitmap == null) {
                return null;
            }
            return frameBitmap.copy(frameBitmap.getConfig(), frameBitmap.isMutable());
        }
    }
}
