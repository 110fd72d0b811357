/*
 * Plays back one recorded camera event. The launching intent gives a camera id, start time and
 * length, and the activity drives the app-wide player through IpCameraRecorderApp's playGoTo,
 * playPause and playGetPos calls. Playback state lives in an EventPlayerViewModel, so it outlives
 * recreation of the activity; onCreate reads the intent only while that state still has camera id
 * 0. The seek bar, play button and position text all count milliseconds from the event's start,
 * while the player works in absolute times. onResume posts a ProgressUpdater on the handler field
 * and onPause clears it, and refreshPlayback stops playback once the position reaches the event's
 * end.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.talvovio.cameracloud.R;

public class EventPlayerActivity extends AppCompatActivity implements CameraViewListener
{
    public TextView zoomTextView;
    public ZoomPositionView zoomPositionView;
    public LinearLayout controlsLayout;
    public SeekBar seekBar;
    public ImageButton playButton;
    /**
     * Held in a ViewModel so the playing and fullscreen flags and the event times survive
     * configuration changes; cameraId 0 marks a state not yet filled from the intent.
     */
    public EventPlayerViewModel playbackState;
    /**
     * True while the visible bounds are narrower than the whole image; the zoom indicators show
     * only if this holds and fullscreen is off.
     */
    public boolean zoomed = false;
    public TextView positionTextView;
    public TextView durationTextView;
    public CameraView cameraView;
    /**
     * Limits the purchase prompt to one launch per activity instance; it is not kept in the
     * ViewModel, so a recreated activity can prompt again.
     */
    public boolean premiumPrompted = false;


    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }


    /**
     * Stores the flag first, then tells the player to pause when value is false and to run when it
     * is true, passing endTime along, and redraws the button from the new flag.
     */
    public final void setPlaying(boolean value)
    {
        playbackState.playing = value;
        IpCameraRecorderApp.playPause(!value, playbackState.endTime);
        updatePlayButton();
    }


    /**
     * Fullscreen hides the navigation bar, the action bar, the seek controls and the CameraView
     * overlays; leaving it restores them, and the zoom indicators return only while zoomed.
     */
    public final void setFullscreen(boolean value)
    {
        playbackState.fullscreen = value;
        if(value)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                             View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        if(playbackState.fullscreen) getSupportActionBar().hide(); else getSupportActionBar().show();

        cameraView.hidden = playbackState.fullscreen;                                                                // hide/show indicators, etc. in CameraView
        controlsLayout.setVisibility(playbackState.fullscreen ? View.GONE : View.VISIBLE);                         // hide/show seekbar in fullscreen mode
        zoomTextView.setVisibility((!playbackState.fullscreen && zoomed) ? View.VISIBLE : View.INVISIBLE);
        zoomPositionView.setVisibility((!playbackState.fullscreen && zoomed) ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Pulls the latest recorded-image parameters (type 1) into the view when there are any,
     * refreshes the position readout, and ends playback at the event's end. Example: start 1000
     * and length 5000 give endTime 6000; a position of 6010 while playing calls setPlaying(false)
     * and leaves fullscreen so the controls reappear.
     */
    public final void refreshPlayback()
    {
        ImageParams imageParams = IpCameraRecorderApp.getImageParams(playbackState.cameraId, 1);

        if(imageParams != null) cameraView.updateFromParams(imageParams, true);

        updatePosition();

        // check if end of archive is reached
        long pos = IpCameraRecorderApp.playGetPos();
        if(playbackState.playing && pos >= playbackState.endTime)
        {
            setPlaying(false);

            if(playbackState.fullscreen) setFullscreen(false);
        }
    }


    public final void updatePlayButton()
    {
        // A negative durationMs means the length is still unknown, so the button stays disabled
        // until it is known.
        playButton.setEnabled(playbackState.durationMs >= 0);
        playButton.setImageResource(playbackState.playing? R.drawable.ic_pause_black : R.drawable.ic_play_black);
    }


    public final void updatePosition()
    {
        // Converts the player's absolute position to an offset from the event start, the unit the
        // seek bar and text use; position 3500 with startTime 1000 shows 2500 ms.
        long position = IpCameraRecorderApp.playGetPos() - playbackState.startTime;

        seekBar.setProgress((int) position);
        positionTextView.setText(AppUtils.formatDuration(position));
    }


    @Override public void onImageClick()
    {
        // not used
    }

    @Override public void onImageSizeChanged(int width, int height)
    {
        // not used
    }


    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_player);
        IpCameraRecorderApp.applyLanguage(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);        // show the Up button in the action bar

        // The provider returns the same EventPlayerViewModel across rotation, so fields set below
        // carry into the next onCreate.
        playbackState = new ViewModelProvider(this).get(EventPlayerViewModel.class);

        // a fresh state has no camera yet, so the intent extras are read
        boolean ok = (playbackState.cameraId == 0);

        if(ok)
        {
            Bundle extras = getIntent().getExtras();

            // Without extras there is no event to play, so the activity closes.
            if (extras == null)
            {
                IpCameraRecorderApp.log(Log.ERROR, "EventPlayerActivity", "No extras!");
                finish();
                return;
            }

            playbackState.cameraId = extras.getInt("CAMERA_ID", 0);
            playbackState.startTime     = extras.getLong("POSITION_MS", -1);
            playbackState.durationMs      = extras.getLong("DURATION_MS", -1);
            // An unknown duration of -1 makes this startTime - 1.
            playbackState.endTime       = playbackState.startTime + playbackState.durationMs;

            IpCameraRecorderApp.log(Log.DEBUG, "EventPlayerActivity", "Playing camera " + playbackState.cameraId + " at " + AppUtils.formatDateTime(playbackState.startTime) + ", length: " + (double) playbackState.durationMs / 1000. + "s");

            // An unknown length is requested through DurationRequester, posted with zero delay on
            // a Handler local to this call rather than the handler field, so onPause's
            // removeCallbacksAndMessages does not cancel it.
            if (playbackState.durationMs < 0)
            {
                Handler handler = new Handler();
                IpCameraRecorderApp.log(Log.DEBUG, "EventPlayerActivity", "Requesting event duration:" + AppUtils.formatDateTime(playbackState.startTime) + " (" + playbackState.startTime + ")");
                handler.postDelayed(new DurationRequester(this, handler), 0);
            }
        }

        // get camera
        final IpCamera camera = IpCameraRecorderApp.findCameraById(playbackState.cameraId);

        // An id that matches no camera ends the activity before any view is set up.
        if (camera == null)
        {
            IpCameraRecorderApp.log(Log.ERROR, "EventPlayerActivity", "No camera: " + playbackState.cameraId);
            finish();
            return;
        }

        setTitle(camera.getCameraName(this));

        // get the camera view
        cameraView = (CameraView) findViewById(R.id.cameraView);

        cameraView.setImageType(0);                                     // live image type
        cameraView.setCameraId(playbackState.cameraId);
        cameraView.setImageType(1);                                     // recorded image type
        cameraView.setCameraViewListener(this);
        cameraView.setTouchDetectors(new ArchiveViewCallbacks()
        {
            @Override
            public boolean isActive()
            {
                // Touch zoom works only with premium features; otherwise the purchase screen opens
                // once and every touch is refused.
                if (!IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures())
                {
                    if (!premiumPrompted)
                    {
                        PurchaseActivity.launch(EventPlayerActivity.this, 2);
                        premiumPrompted = true;
                    }
                    return false;
                }

                return true;
            }

            @Override
            public void onBoundsChanged(Rect userBounds, Rect boundingRect)
            {
                // Zero widths are skipped so the zoom factor below never divides by zero.
                if (userBounds.width() <= 0 || boundingRect.width() <= 0)
                {
                    return;
                }

                zoomed = userBounds.width() != boundingRect.width();
                // The factor is the whole-image width over the visible width; bounds 960 wide in a
                // 1920-wide image show x2.0.
                zoomTextView.setText(String.format("x%.1f", (boundingRect.width() / (double) userBounds.width())));
                zoomPositionView.setRects(userBounds, boundingRect);
                zoomTextView.setVisibility((!playbackState.fullscreen && zoomed) ? View.VISIBLE : View.INVISIBLE);
                zoomPositionView.setVisibility((!playbackState.fullscreen && zoomed) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onTouchEnd()
            {
                // A completed touch on the image toggles fullscreen.
                setFullscreen(!playbackState.fullscreen);
            }
        });

        controlsLayout = (LinearLayout) findViewById(R.id.controlsLinearLayout);

        // set up playback time bar
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        if(playbackState.durationMs < 0) seekBar.setVisibility(View.INVISIBLE); // hide it while the duration is unknown
        // The bar's range is the event length in milliseconds, matching the start-relative offsets
        // that updatePosition sets.
        seekBar.setMax((int) playbackState.durationMs);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean userTouch)
            {
                // Only user drags seek; updatePosition's own setProgress calls arrive with
                // userTouch false and must not re-seek the player. The bar offset is added back to
                // startTime to get an absolute time.
                if(userTouch) IpCameraRecorderApp.playGoTo(playbackState.cameraId, progress + playbackState.startTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
                // stop playback and stick to selected position
                IpCameraRecorderApp.playPause(true, playbackState.endTime);
            }

            // The drag never changes the playing flag, so this resumes only what
            // onStartTrackingTouch paused.
            @Override
            public void onStopTrackingTouch(SeekBar bar)
            {
                // resume playback if was playing previously
                if(playbackState.playing) IpCameraRecorderApp.playPause(false, playbackState.endTime);
            }
        });

        positionTextView = (TextView) findViewById(R.id.positionTextView);
        positionTextView.setText(AppUtils.formatDuration(0));

        durationTextView = (TextView) findViewById(R.id.durationTextView);
        durationTextView.setText(AppUtils.formatDuration(playbackState.durationMs));
        // Hidden like the seek bar while the length is unknown.
        if(playbackState.durationMs < 0) durationTextView.setVisibility(View.INVISIBLE);

        // set up play button
        playButton = (ImageButton) findViewById(R.id.playImageButton);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Pressing play at or after the end rewinds to the event start first; otherwise
                // refreshPlayback would see the end again and stop at once.
                if(!playbackState.playing)
                {
                    long pos = IpCameraRecorderApp.playGetPos();

                    if(pos >= playbackState.endTime)
                    {
                        IpCameraRecorderApp.playGoTo(playbackState.cameraId, playbackState.startTime);
                    }
                }

                setPlaying(!playbackState.playing);
            }
        });

        zoomTextView = (TextView) findViewById(R.id.zoomTextView);
        zoomPositionView = (ZoomPositionView) findViewById(R.id.zoomPositionView);

        // start playing
        if(ok && playbackState.durationMs >= 0)
        {
            // Only a first creation with a known length starts from the beginning; a recreated
            // activity keeps its position and lets onResume restore the playing state, and an
            // unknown length waits for the duration request.
            IpCameraRecorderApp.playGoTo(playbackState.cameraId, playbackState.startTime);
            setPlaying(true);
        }
        else
        {
            // Otherwise the controls are only redrawn from the current state.
            updatePlayButton();
            updatePosition();
        }

        // Reapplies the fullscreen mode kept in the ViewModel to this instance's window and
        // controls.
        setFullscreen(playbackState.fullscreen);
        // When the system reveals the navigation bar, for example after a swipe from the screen
        // edge, fullscreen is left so the activity's state matches what is shown.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility)
                    {
                        // exit fullscreen when the navigation bar appears
                        if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                        {
                            setFullscreen(false);
                        }
                    }
                });
    }


    /**
     * Carries the ProgressUpdater posted in onResume; onPause clears everything queued on it.
     */
    public final Handler handler = new Handler();
    @Override public void onPause()
    {
        super.onPause();

        // Stops the posted updates while the activity is not in the foreground.
        handler.removeCallbacksAndMessages(null);

        // pause playback and stick to selected position
        IpCameraRecorderApp.playPause(true, playbackState.endTime);
    }


    @Override public void onResume()
    {
        super.onResume();
        // Syncs the image and the position before the periodic updates start 100 ms later.
        refreshPlayback();

        handler.postDelayed(new ProgressUpdater(this), 100);

        // resume playback if was playing previously
        IpCameraRecorderApp.playPause(!playbackState.playing, playbackState.endTime);
    }
}
