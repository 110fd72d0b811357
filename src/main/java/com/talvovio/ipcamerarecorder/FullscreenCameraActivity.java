/*
 * Shows one camera full screen, either live or, when the intent carries POSITION_MS, from the
 * archive, with a title, a back button, zoom indicators and an archive browser that taps show and
 * hide. In archive mode an ArchivePlaybackController, built from the recordings in
 * CameraPreviewFragment's static archive, listens to the browser, and leaving the activity returns
 * the browser's position and playing flag to the caller. The activity is itself CameraView's
 * listener and touch callback, so image clicks, touch ends and zoom bound changes come back to
 * toggleControls and onBoundsChanged. updateLayout runs on window focus and image size changes to
 * fit the image and lock the orientation once sizes are known.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvovio.cameracloud.R;

import androidx.appcompat.app.AppCompatActivity;

public class FullscreenCameraActivity extends AppCompatActivity implements ArchiveViewCallbacks, CameraViewListener
{
    private static final String HIDE_CONTROLS_KEY = "HIDE_CONTROLS";

    public ArchivePlaybackController playbackController;
    public TextView zoomTextView;
    public ZoomPositionView zoomPositionView;
    public ArchiveBrowserView archiveBrowser;
    public ImageButton backButton;
    public TextView titleTextView;
    public CameraView cameraView;
    /**
     * Stays -1 when the intent has no extras; with extras but no CAMERA_ID, getInt yields 0.
     */
    public int cameraId = -1;
    /**
     * True when the intent gave a POSITION_MS other than -1, which switches the view to recorded
     * images and enables the archive browser.
     */
    public boolean hasPlaybackPosition = false;
    /**
     * Drag state for the archive browser: dragOffsetY is its top edge minus the finger's screen Y
     * at touch down, and maxDragY, set on the first touch, is the lowest its bottom edge may go.
     */
    public float dragOffsetY = 0, maxDragY = 0;
    public boolean zoomed = false;
    /**
     * Holds the inverse of the wanted state until the first toggleControls call in onCreate flips
     * it.
     */
    public boolean controlsHidden = true;


    /**
     * Fits the image to the container once both have real sizes; before layout, or before the
     * camera reports a size, it returns with no changes and a later focus or size change retries.
     */
    public final void updateLayout()
    {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.fullScreenConstraintLayout);

        int realWidth  = constraintLayout.getWidth();
        int realHeight = constraintLayout.getHeight();

        IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);

        if(realWidth == 0 || realHeight == 0 || camera == null || camera.imageParams.width == 0 || camera.imageParams.height == 0) return;

        cameraView.setAspectRatioFromSize(camera.imageParams.width, camera.imageParams.height);

        // The image's ratio is compared with the container's to choose which dimension CameraView
        // resizes by.
        if(AspectRatioHelper.computeRatio(camera.imageParams.width, camera.imageParams.height) <
           AspectRatioHelper.computeRatio(realWidth, realHeight))
        {
            cameraView.setResizeDimension(1);
        }
        else
        {
            cameraView.setResizeDimension(2);
        }

        updateOrientation(camera);

        // Reports the whole image as the visible area, so the zoom readout resets to x1.0 and the
        // indicators hide.
        Rect r = new Rect(0, 0, camera.imageParams.width, camera.imageParams.height);
        onBoundsChanged(r, r);
    }


    public final void updateOrientation(IpCamera camera)
    {
        // Live view of the device's own camera with rotation -1 keeps the current orientation;
        // every other case follows the image shape, and a square image counts as portrait.
        if(!hasPlaybackPosition && camera.isOwnInternalCamera() && camera.internalCameraRotation == -1) return;

        if(camera.imageParams.width > camera.imageParams.height)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    /**
     * Flips controlsHidden and applies it to every overlay; the archive browser appears only in
     * archive mode and the zoom indicators only while zoomed.
     */
    public final void toggleControls()
    {
        controlsHidden = !controlsHidden;                                                                           // toggle

        // hide/show indicators, etc.
        zoomTextView.setVisibility((!controlsHidden && zoomed) ? View.VISIBLE : View.INVISIBLE);
        zoomPositionView.setVisibility((!controlsHidden && zoomed) ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(controlsHidden ? View.INVISIBLE : View.VISIBLE);
        archiveBrowser.setVisibility((!controlsHidden && hasPlaybackPosition) ? View.VISIBLE : View.INVISIBLE);
        titleTextView.setVisibility(controlsHidden ? View.INVISIBLE : View.VISIBLE);
        cameraView.hidden = controlsHidden;

        zoomPositionView.requestLayout();
    }


    @Override
    public boolean isActive()
    {
        // Touch zoom requires premium features; without them the purchase screen opens at most
        // once per activity instance and the touch is refused.
        if(IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures()) return true;
        else
        {
            if(premiumPrompted == false)
            {
                PurchaseActivity.launch(FullscreenCameraActivity.this, 2);
                premiumPrompted = true;
            }

            return false;
        }
    }

    public boolean premiumPrompted = false;


    @Override
    public void onImageClick()
    {
        toggleControls();
    }


    @Override
    public void onImageSizeChanged(int width, int height)
    {
        updateLayout();
    }


    @Override
    public void onBoundsChanged(Rect userBounds, Rect boundingRect)
    {
        if(userBounds.width() <= 0 || boundingRect.width() <= 0) return;

        // Zoomed means the visible width differs from the full width; the label shows full over
        // visible, so 1920 over 640 gives x3.0.
        zoomed = userBounds.width() != boundingRect.width();
        zoomTextView.setText(String.format("x%.1f", ((double)boundingRect.width() /  (double)userBounds.width())));
        zoomPositionView.setRects(userBounds, boundingRect);
        zoomTextView.setVisibility((!controlsHidden && zoomed) ? View.VISIBLE : View.INVISIBLE);
        zoomPositionView.setVisibility((controlsHidden || !zoomed) ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public void onTouchEnd()
    {
        toggleControls();
    }


    @Override
    public void onBackPressed()
    {
        // In live mode the bundle stays empty, so the caller gets RESULT_OK with no position.
        Bundle bundle = new Bundle();
        if(hasPlaybackPosition)
        {
            bundle.putLong("POSITION_MS", archiveBrowser.getPosition());
            bundle.putBoolean("IS_PLAYING", archiveBrowser.playing);
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }


    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.log(Log.DEBUG, "FullscreenCameraActivity", "onCreate");

        IpCameraRecorderApp.applyLanguage(this);

        setContentView(R.layout.activity_fullscreen_camera);

        long archivePosition   = - 1;
        boolean playingArchive = false;
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            cameraId          = extras.getInt("CAMERA_ID");
            archivePosition   = extras.getLong("POSITION_MS", -1);
            playingArchive    = extras.getBoolean("IS_PLAYING", false);
            // -1 is the sentinel for no position, so only an explicit position selects archive
            // playback.
            hasPlaybackPosition = archivePosition != - 1;
        }

        IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);

        if(camera == null)
        {
            IpCameraRecorderApp.log(Log.ERROR, "FullscreenCameraActivity", "Unknown camera ID: " + cameraId);
            finish(); return;
        }

        // get the camera view
        cameraView = (CameraView) findViewById(R.id.cameraView);
        cameraView.setCameraId(cameraId);
        cameraView.setImageType(hasPlaybackPosition ? 1 : 0);          // recorded or live image type
        cameraView.setCameraViewListener(this);
        cameraView.setTouchDetectors(this);
        cameraView.busy = true;

        RelativeLayout cameraViewParent = (RelativeLayout) findViewById(R.id.cameraViewParent);
        // Immersive sticky mode hides the status and navigation bars; after a swipe they come back
        // only for a short time.
        cameraViewParent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                               View.SYSTEM_UI_FLAG_FULLSCREEN |
                                               View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                               View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                               View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                               View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Taps that reach the container toggle the controls as well.
        cameraViewParent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toggleControls();
            }
        });

        zoomTextView = (TextView) findViewById(R.id.zoomTextView);
        zoomPositionView = (ZoomPositionView) findViewById(R.id.zoomPositionView);

        backButton = (ImageButton) findViewById(R.id.backImageButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(camera.getCameraName(this));

        archiveBrowser = (ArchiveBrowserView) findViewById(R.id.archiveBrowserView);
        archiveBrowser.setVisibility(hasPlaybackPosition ? View.VISIBLE : View.GONE);

        if(hasPlaybackPosition)
        {
            // Archive mode depends on CameraPreviewFragment's static archive and its recordings;
            // without either, the activity closes.
            if(CameraPreviewFragment.archive == null)
            {
                finish(); return;
            }
            Recording[] recordings = CameraPreviewFragment.archive.recordings;

            if(recordings == null)
            {
                finish(); return;
            }

            // The controller starts from the intent's position and playing flag and becomes the
            // browser's listener.
            playbackController = new ArchivePlaybackController(cameraId, archivePosition, playingArchive, recordings, archiveBrowser);
            archiveBrowser.listener = playbackController;
        }

        // Lets the archive browser be dragged vertically within the screen; the listener is also
        // set in live mode, where the browser is GONE.
        archiveBrowser.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch(event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    {
                        // The first touch records the browser's starting bottom edge as the lower
                        // drag limit; later touches keep it.
                        if(maxDragY == 0.f)
                        {
                            maxDragY = archiveBrowser.getY() + archiveBrowser.getHeight();
                        }

                        dragOffsetY = archiveBrowser.getY() - event.getRawY();
                        break;
                    }

                case MotionEvent.ACTION_MOVE:
                    {
                        float newY = dragOffsetY;

                        // Clamps the bottom edge to maxDragY. Example: with maxDragY 1000 and
                        // height 200, a finger at 900 with offset -50 would put the bottom at
                        // 1050, so newY becomes 1000 - 1100 = -100 and the top lands at 800.
                        if(event.getRawY() + dragOffsetY + archiveBrowser.getHeight() > maxDragY)
                        {
                            newY = maxDragY - (event.getRawY() + archiveBrowser.getHeight());
                        }

                        // Clamps the top edge at 0: a finger at 30 with offset -50 gives newY -30,
                        // so the view sits at y 0.
                        if(event.getRawY() + dragOffsetY < 0)
                        {
                            newY = -event.getRawY();
                        }

                        // move view to the specific position
                        archiveBrowser.animate()
                        .x(0)
                        .y(event.getRawY() + newY)
                        .setDuration(0)
                        .start();
                        break;
                    }

                // Other actions, ACTION_UP among them, are not consumed.
                default:
                    {
                        return false;
                    }
                }

                return true;
            }
        });

        updateOrientation(camera);

        // The saved flag is inverted because toggleControls below flips it back; a fresh start
        // sets false, so the controls begin hidden.
        if(savedInstanceState != null)
        {
            controlsHidden = !savedInstanceState.getBoolean(HIDE_CONTROLS_KEY, true);
        }
        else
        {
            controlsHidden = false;
        }

        toggleControls();
    }


    /**
     * Carries the PlaybackPoller posted in onResume; onPause removes all of its callbacks.
     */
    public final Handler handler = new Handler();

    @Override public void onPause()
    {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }


    @Override public void onResume()
    {
        super.onResume();
        handler.postDelayed(new PlaybackPoller(FullscreenCameraActivity.this), 100);
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate to restore whether the controls were hidden.
        outState.putBoolean(HIDE_CONTROLS_KEY, controlsHidden);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Recomputed on every focus change; updateLayout itself skips the work while sizes are
        // still zero.
        updateLayout();
    }
}
