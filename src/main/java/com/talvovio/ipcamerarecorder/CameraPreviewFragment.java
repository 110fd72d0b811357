/*
 * Shows one camera either live or, in archive mode, as a recording with an archive browser under
 * the image. newInstance packs the camera id, archive flag, start position and playing flag under
 * fixed keys, which onCreate and onViewCreated read back from the arguments. onViewCreated then builds the camera
 * view, the browser and its ArchivePlaybackController, and calls setArchiveMode. While onResume is in
 * effect, a CameraPreviewUpdater reposts itself on handler every 100 ms, and onPause ends that loop.
 * Archive positions travel back from the fullscreen view through onActivityResult, and to other
 * holders through the shared NotificationViewModel.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.talvovio.cameracloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CameraPreviewFragment extends EmptyFragment implements CameraViewListener {
    /**
     * Shared with CameraPreviewUpdater, which reposts itself here every 100 ms; onPause removes every
     * callback on it, and that is what ends the loop.
     */
    public final Handler handler = new Handler();
    // If archiveMode is true, camera live video is paused and replaced with recording starting at selected date and time.
    public boolean archiveMode = false;
    /**
     * Last error code seen by the updater: it starts at -1 and goes back to -1 whenever no image
     * parameters come back, and onImageClick opens the fullscreen view only when it is 0.
     */
    public int errorCode = -1;
    public ScrollView adScrollView;
    public ArchiveBrowserView archiveBrowserView;

    public CameraView cameraView;
    public int cameraId;
    /**
     * Static, so every instance sees one value; in archive mode onImageClick does nothing while it or
     * its recordings are null.
     */
    public static Archive archive;

    /**
     * Created in onViewCreated; setArchiveMode and onActivityResult dereference it, so they rely
     * on that having run.
     */
    public ArchivePlaybackController archivePresenter;

    public NotificationViewModel viewModel;

    /** Use this factory method to create a new instance of this fragment using the provided parameters.
     * @param cameraId The ID of camera for this view.
     * @param archiveMode Whether to start in archive mode.
     * @param positionMs Archive position to start from.
     * @param isPlaying Whether archive playback is running.
     *
     * @return A new instance of fragment CameraPreviewFragment.
     */
    public static CameraPreviewFragment newInstance(int cameraId, boolean archiveMode,
                                                    long positionMs, boolean isPlaying) {
        CameraPreviewFragment fragment = new CameraPreviewFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate and onViewCreated.
        args.putInt("CAMERA_ID", cameraId);
        args.putBoolean("ARCHIVE_MODE", archiveMode);
        args.putLong("POSITION_MS", positionMs);
        args.putBoolean("IS_PLAYING", isPlaying);
        fragment.setArguments(args);
        return fragment;
    }

    public CameraPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * day is read only when mode is true, so it may be null when leaving archive mode; this needs
     * the views and archivePresenter that onViewCreated sets up first.
     */
    public final void setArchiveMode(boolean mode, Date day) {
        archiveMode = mode;
        // The ad strip shows only in live mode, and only when premium features are off.
        adScrollView.setVisibility(mode || IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures() ?
                View.GONE : View.VISIBLE);
        // Image type 1 is archive and 0 is live, the same values CameraPreviewUpdater passes to
        // getImageParams.
        cameraView.setImageType(mode ? 1 : 0);
        if (mode) {
            // Slides the browser up over 300 ms from one own height below to its place; before
            // layout getHeight returns 0, so the first call from onViewCreated shows no slide.
            TranslateAnimation anim = new TranslateAnimation(0, 0,
                    archiveBrowserView.getHeight(), 0);
            anim.setDuration(300);
            archiveBrowserView.startAnimation(anim);
            archiveBrowserView.setVisibility(View.VISIBLE);
        } else {
            TranslateAnimation anim = new TranslateAnimation(0, 0,
                    0, archiveBrowserView.getHeight());
            anim.setDuration(300);
            archiveBrowserView.startAnimation(anim);
            archiveBrowserView.setVisibility(View.GONE);
        }
        if (mode) {
            // Seeks to the day's exact epoch milliseconds, so playback starts at that instant and
            // not at the start of the day.
            archivePresenter.seekTo(day.getTime());
        } else {
            // Leaving archive mode stops browser playback; playPause takes an inverted flag, just
            // as case 2 below passes !isPlaying, so true here goes with not playing.
            archivePresenter.browserView.setPlaying(false);
            IpCameraRecorderApp.playPause(true, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = data != null ? data.getExtras() : null;
        switch(requestCode) {
            case 1:
                // On OK, the returned POSITION_MS is used, or 0 when it is missing; on any other
                // result, the browser's current position is sought again, but only if it is
                // positive.
                if (resultCode == Activity.RESULT_OK) {
                    if (bundle != null) {
                        long position = bundle.getLong("POSITION_MS");
                        archivePresenter.seekTo(position);
                    }
                } else {
                    long position = archivePresenter.browserView.getPosition();
                    if (position > 0) {
                        archivePresenter.seekTo(position);
                    }
                }
                break;
            case 2:
                // returned from the fullscreen camera view
                if (bundle == null) {
                    break;
                }
                // -1 means no archive state came back, because onImageClick adds POSITION_MS only in
                // archive mode; in that case nothing changes.
                long positionMs = bundle.getLong("POSITION_MS", -1);
                boolean isPlaying = bundle.getBoolean("IS_PLAYING", false);
                if (positionMs != -1) {
                    archivePresenter.seekTo(positionMs);
                    archivePresenter.browserView.setPlaying(isPlaying);
                    IpCameraRecorderApp.playPause(!isPlaying, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments may be null, and then cameraId stays 0 and archiveMode stays false.
        if (this.getArguments() != null) {
            cameraId = this.getArguments().getInt("CAMERA_ID");
            archiveMode = this.getArguments().getBoolean("ARCHIVE_MODE", false);
        }
        this.setHasOptionsMenu(true);
        androidx.fragment.app.FragmentActivity activity = this.requireActivity();
        // The view model comes from a provider keyed on the activity, so anything using the
        // same owner shares it; onPause posts to it and onViewCreated observes it.
        viewModel = new ViewModelProvider(activity).get(NotificationViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_camera_preview, menu);
    }

    /**
     * Because errorCode starts at -1, no fullscreen view opens until an updater tick has reported
     * 0.
     */
    @Override
    public void onImageClick() {
        if (errorCode == 0) {
            // launch fullscreen camera view
            Intent intent = new Intent(this.requireContext(), FullscreenCameraActivity.class);
            intent.putExtra("CAMERA_ID", cameraId);
            if (archiveMode) {
                if ((archive == null) || (archive.recordings == null)) {
                    return;
                }
                // The position and playing state come back through case 2 of onActivityResult.
                intent.putExtra("POSITION_MS", archiveBrowserView.getPosition());
                intent.putExtra("IS_PLAYING", archiveBrowserView.playing);
            }
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_preview, container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true for the two handled items and false for any other id, leaving that id unhandled
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_camera_settings) {
            Intent intent = new Intent(this.requireContext(), CameraActivity.class);
            intent.putExtra("CAMERA_ID", cameraId);
            startActivity(intent);
        } else if (id == R.id.action_share) {
            Bitmap bitmap = cameraView.getBitmapCopy();
            if (bitmap != null) {
                Uri bmpUri = null;
                // Save this bitmap to a file.

                File cachePath = new File(this.requireContext().getCacheDir(), "images");
                try {
                    cachePath.mkdirs();
                    // Every share overwrites the same cache file, images/image.png; FileProvider
                    // turns it into a content URI under the given authority, and the
                    // read-permission flag lets the receiving app open it.
                    File file = new File(cachePath, "image.png");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    bmpUri = FileProvider.getUriForFile(this.requireContext(), "com.talvovio.cameracloud.provider", file);
                } catch (IOException e) {
                    IpCameraRecorderApp.log(Log.DEBUG, "CameraPreviewActivity",
                            "IOException while trying to write file for sharing: " + e.getMessage());
                }
                // bmpUri can now be used for sharing.

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/png");
                startActivity(shareIntent);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Pauses the surface, clears backgroundProgressBar and removes every callback and message on
     * handler, since a null token matches all of them; in archive mode it also posts the position
     * with code 1.
     */
    @Override
    public void onPause() {
        super.onPause();
        cameraView.surfaceView.paused = true;
        IpCameraRecorderApp.backgroundProgressBar = null;
        handler.removeCallbacksAndMessages(null);
        if (archiveMode) {
            viewModel.postNotification(archiveBrowserView.getPosition(), 1);
        }
    }

    @Override
    public void onImageSizeChanged(int width, int height) {}

    /**
     * Unpauses the surface and starts the CameraPreviewUpdater loop after 100 ms; the loop keeps
     * running until onPause clears handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        cameraView.surfaceView.paused = false;
        handler.postDelayed(new CameraPreviewUpdater(this), 100);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // For an unknown camera id this logs, finishes the activity and returns before any view
        // field is set.
        if (IpCameraRecorderApp.findCameraById(cameraId) == null) {
            IpCameraRecorderApp.log(Log.ERROR, "CameraPreviewActivity",
                    "onCreate: no camera of ID: " + cameraId);
            this.requireActivity().finish();
            return;
        }

        cameraView = view.findViewById(R.id.cameraView);
        cameraView.setCameraId(cameraId);
        cameraView.setCameraViewListener(this);
        // The surface starts paused until onResume unpauses it.
        cameraView.surfaceView.paused = true;

        adScrollView = view.findViewById(R.id.adScrollView);
        final Button buyNowButton = (Button) view.findViewById(R.id.buyNow);
        buyNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), PurchaseActivity.class);
                intent.putExtra("SOURCE", 6);
                startActivity(intent);
            }
        });

        archiveBrowserView = (ArchiveBrowserView) view.findViewById(R.id.archiveBrowserView);
        final long startPosition = getArguments().getLong("POSITION_MS", -1);
        final boolean isPlaying = getArguments().getBoolean("IS_PLAYING", false);
        archivePresenter = new ArchivePlaybackController(cameraId, startPosition, isPlaying, null,
                archiveBrowserView);
        archivePresenter.listener = new ArchivePlaybackController.ArchiveSetListener() {
        };
        // The browser's actions go to the controller, which was itself given the browser when it
        // was built.
        archiveBrowserView.listener = archivePresenter;

        // A start position of 0 or less, such as the -1 default, seeks to now; the date is used
        // only when archiveMode is true.
        if (startPosition > 0) {
            setArchiveMode(archiveMode, new Date(startPosition));
        } else {
            setArchiveMode(archiveMode, new Date());
        }

        viewModel.notificationLiveData.observe(getViewLifecycleOwner(),
                new androidx.lifecycle.Observer<NotificationViewModel.NotificationEvent>() {
                    @Override
                    public void onChanged(NotificationViewModel.NotificationEvent event) {
                        IpCameraRecorderApp.log(Log.DEBUG, "CameraPreviewActivity",
                                "onChanged: " + AppUtils.formatDateTime(event.timestamp) +
                                        ", page: " + event.code);
                        // Events with code 1, the kind onPause posts, are ignored, so the fragment
                        // never reacts to its own position; any other code, while in archive mode,
                        // re-enters archive mode at the event timestamp, which seeks and replays
                        // the slide-in.
                        if (event.code == 1) {
                            return;
                        }
                        if (archiveMode && (archiveBrowserView != null)) {
                            setArchiveMode(true, new Date(event.timestamp));
                        }
                    }
                });
    }

    @Override
    public void startFadeIn() {}
}
