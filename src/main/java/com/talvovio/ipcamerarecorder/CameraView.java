/*
 * A camera tile that inflates camera_view, connects its CameraSurfaceView to this view's resize
 * handler, and drives overlay indicators, the error message, the credentials button and the HD
 * switch from an ImageParams. setCameraId passes the id to the surface view, applies the stored
 * aspect ratio to both this layout and the inner aspectLayout, and refreshes the overlays. When
 * the render thread creates a new bitmap it posts message 1, which resizeHandler uses to store the
 * new size on the camera, update both layouts, request layout and notify the listener. Touch
 * detectors and motion-grid state are attached separately.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talvovio.cameracloud.R;

import androidx.core.view.GestureDetectorCompat;

public class CameraView extends AspectRelativeLayout {
    public AspectRelativeLayout aspectLayout;
    public CameraSurfaceView surfaceView;
    public ImageView viewerImage, viewerFrozenImage, uploadingImage, recordingImage,
            recordingWaitImage, motionImage;
    public TextView timestampText;
    public Button credentialsButton;
    public View hatchedView;
    public ProgressBar waitingProgress;
    public MotionGridView motionGrid;
    public SwitchCompat hdSwitch;

    /**
     * Mirrored into surfaceView.cameraId by setCameraId; resizeHandler looks up the camera with
     * it.
     */
    public int cameraId = -1;
    public boolean motionAddMode = false;
    public CameraViewListener listener;
    /**
     * When true, updateFromParams hides the status icons and timestamp regardless of the
     * parameters.
     */
    public boolean hidden = false;
    /**
     * When true, updateFromParams keeps the HD switch hidden.
     */
    public boolean busy = false;

    /**
     * Handles resize requests from the surfaceView
     */
    public Handler resizeHandler = new Handler() {
        // The Handler is built with no Looper argument, so it runs on the looper of the thread
        // that constructs the view; the layout changes therefore happen there, not on the render
        // thread that sends the message.
        @Override
        public void handleMessage(android.os.Message msg) {
            // 1 matches the resizeMessageWhat set in the constructor; other messages are ignored.
            if (msg.what != 1) {
                return;
            }
            final Bundle data = msg.getData();
            final int width = data.getInt("width");
            final int height = data.getInt("height");
            final IpCamera camera = IpCameraRecorderApp.findCameraById(cameraId);
            if (camera == null) {
                IpCameraRecorderApp.log(Log.ERROR, "CameraView", "No camera by ID: " + cameraId);
                return;
            }
            // Writing into the camera's own ImageParams lets later setCameraId calls find the new
            // size.
            final ImageParams imageParams = camera.imageParams;
            imageParams.width = width;
            imageParams.height = height;
            aspectLayout.setAspectRatioFromSize(width, height);
            // Both layouts switch from resize dimension 2, set on aspectLayout in the constructor,
            // to 3 once a real size is known.
            aspectLayout.setResizeDimension(3);
            setAspectRatioFromSize(width, height);
            setResizeDimension(3);
            IpCameraRecorderApp.log(Log.DEBUG, "CameraView", "size:    " + aspectLayout.getWidth() + " x " + aspectLayout.getHeight());
            IpCameraRecorderApp.log(Log.DEBUG, "CameraView", "parent:  " + CameraView.this.getWidth() + " x " + CameraView.this.getHeight());
            // Needed so the new aspect ratio takes effect in the next layout pass.
            CameraView.this.requestLayout();
            IpCameraRecorderApp.log(Log.DEBUG, "CameraView", "resizeSurfaceViewHandler: " + width + " x " + height);
            if (listener != null) {
                listener.onImageSizeChanged(width, height);
            }
        }
    };

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.camera_view, this, true);

        surfaceView = (CameraSurfaceView) findViewById(R.id.cameraSurfaceView);
        // Defaults to 0; setImageType may change it, and setCameraId treats 1 as compressed mode.
        surfaceView.imageType = 0;
        // Handler and what must both be set before the render thread first creates a bitmap, or no
        // resize message reaches this view.
        surfaceView.handler = resizeHandler;
        surfaceView.resizeMessageWhat = 1;

        aspectLayout = (AspectRelativeLayout) findViewById(R.id.aspectRelativeLayout);
        aspectLayout.setResizeDimension(2);

        surfaceView.setOnClickListener(new CameraActionClickListener(this));

        viewerImage = (ImageView) findViewById(R.id.viewerImageView);
        viewerFrozenImage = (ImageView) findViewById(R.id.viewerFrozenImageView);
        uploadingImage = (ImageView) findViewById(R.id.uploadingImageView);
        recordingImage = (ImageView) findViewById(R.id.recordingImageView);
        recordingWaitImage = (ImageView) findViewById(R.id.recordingWaitImageView);
        motionImage = (ImageView) findViewById(R.id.motionImageView);
        timestampText = (TextView) findViewById(R.id.timestampTextView);
        credentialsButton = (Button) findViewById(R.id.credentialsButton);
        credentialsButton.setOnClickListener(new CameraCredentialsClickListener(this));
        hatchedView = findViewById(R.id.hatchedView);
        waitingProgress = (ProgressBar) findViewById(R.id.waitingProgressBar);
        motionGrid = (MotionGridView) findViewById(R.id.motionGridView);
        motionGrid.setVisibility(GONE);
        motionGrid.setOnTouchListener(new MotionRoiTouchListener(this));
        hdSwitch = (SwitchCompat) findViewById(R.id.hdSwitch);
        hdSwitch.setOnCheckedChangeListener(new PremiumPromptCheckListener(this));
    }

    /**
     * Compressed mode, hidden or a nonzero error code hide most indicators. Recording icons use
     * INVISIBLE rather than GONE, so they keep their layout space.
     */
    public void updateFromParams(ImageParams imageParams, boolean compressedImageMode) {
        if (hidden || !imageParams.viewer
                || compressedImageMode
                || imageParams.errorCode != 0) {
            viewerImage.setVisibility(GONE);
            viewerFrozenImage.setVisibility(GONE);
        } else {
            viewerImage.setVisibility(imageParams.frozenImage ? GONE : VISIBLE);
            viewerFrozenImage.setVisibility(imageParams.frozenImage ? VISIBLE : GONE);
        }
        if (hidden || !imageParams.uploading
                || compressedImageMode
                || imageParams.errorCode != 0) {
            uploadingImage.setVisibility(GONE);
        } else {
            uploadingImage.setVisibility(VISIBLE);
        }
        recordingImage.setVisibility(!hidden
                && !compressedImageMode && imageParams.recordingState == 1
                ? VISIBLE : View.INVISIBLE);
        recordingWaitImage.setVisibility(!hidden
                && !compressedImageMode && imageParams.recordingState == 2
                ? VISIBLE : View.INVISIBLE);
        if (hidden || !imageParams.motionEnabled
                || compressedImageMode
                || imageParams.errorCode != 0) {
            motionImage.setVisibility(View.INVISIBLE);
        } else {
            motionImage.setVisibility(View.VISIBLE);
            motionImage.setImageResource(imageParams.motionDetected ? R.drawable.motion_status_on : R.drawable.motion_status_off);
        }
        // Remembers whether a motion overlay was shown so clearing it forces one redraw only when
        // something was drawn.
        boolean requireMotionUiRefresh = motionGrid.otherRoi != null;
        if (imageParams.motionDetected) {
            motionGrid.otherRoi = IpCameraRecorderApp.getMotionStatus(cameraId);
            motionGrid.invalidate();
        } else {
            motionGrid.otherRoi = null;
            if (requireMotionUiRefresh) {
                motionGrid.invalidate();
            }
        }
        timestampText.setVisibility(hidden ||
                imageParams.errorCode != 0 ? GONE : VISIBLE);
        timestampText.setText(AppUtils.formatTimestamp(imageParams.timeStampMs));
        final TextView messageText = (TextView) findViewById(R.id.messageTextView);
        // Errors 111 and 206 keep the message hidden, though the hatched overlay still appears for
        // them because it only tests for zero.
        if (imageParams.errorCode == 0 ||
                imageParams.errorCode == 111 ||
                imageParams.errorCode == 206) {
            messageText.setVisibility(GONE);
        } else {
            String errMsg = ErrorMessages.getConnectionStateText(
                    getContext(), imageParams.connectionState);
            // A non-empty reason is appended; otherwise the generic error string is added only for
            // connection states other than 1, 2 and 3.
            if (imageParams.errorReason.length() > 0) {
                final String prefix = getContext().getString(R.string.camera_error_reason);
                errMsg += "\n(" + prefix + ": '" + imageParams.errorReason + "')";
            } else if (imageParams.connectionState != 1 &&
                       imageParams.connectionState != 3 &&
                       imageParams.connectionState != 2) {
                errMsg += "\n(" + IpCameraRecorderApp.getErrorStr(imageParams.errorCode) + ")";
            }
            messageText.setText(errMsg);
            messageText.setVisibility(VISIBLE);
        }
        credentialsButton.setVisibility(!compressedImageMode
                && imageParams.connectionState == 2
                ? VISIBLE : GONE);
        hatchedView.setVisibility(imageParams.errorCode == 0 ? View.GONE : View.VISIBLE);
        waitingProgress.setVisibility(imageParams.waitingImage ? View.VISIBLE : View.GONE);
        final WebApiMobileStatus apiStatus = IpCameraRecorderApp.getWebApiStatusOrNew();
        // Shown only when not busy, error-free, not compressed and premium features are not
        // enabled.
        hdSwitch.setVisibility(!busy && imageParams.errorCode == 0 &&
                !compressedImageMode && !apiStatus.enablePremiumFeatures() ? VISIBLE : GONE);
    }

    /**
     * Until this is called the surface view falls back to default touch handling.
     */
    public void setTouchDetectors(ArchiveViewCallbacks listener) {
        surfaceView.touchListener = listener;
        surfaceView.gestureHelper = new GestureDetectorCompat(surfaceView.getContext(), new CameraGestureListener(surfaceView));
        surfaceView.scaleDetector = new ScaleGestureDetector(surfaceView.getContext(), new CameraZoomListener(surfaceView));
    }

    public Bitmap getBitmapCopy() {
        return surfaceView.getBitmapCopy();
    }

    /**
     * The ids are set even when parameters are missing or zero-sized; the early return then leaves
     * the aspect ratio and overlays unchanged.
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        surfaceView.cameraId = cameraId;
        final ImageParams imageParams = IpCameraRecorderApp.getImageParams(cameraId, surfaceView.imageType);
        if (imageParams == null || imageParams.width == 0 || imageParams.height == 0) {
            return;
        }
        aspectLayout.setAspectRatioFromSize(imageParams.width, imageParams.height);
        aspectLayout.setResizeDimension(3);
        setAspectRatioFromSize(imageParams.width, imageParams.height);
        setResizeDimension(3);
        // imageType 1 is passed as compressedImageMode.
        updateFromParams(imageParams, surfaceView.imageType == 1);
    }

    public void setCameraViewListener(CameraViewListener listener) {
        this.listener = listener;
    }

    public void setImageType(int imageType) {
        this.surfaceView.imageType = imageType;
    }

    /**
     * Showing the grid reloads its ROI from the camera's motion config; hiding it keeps the
     * current roi.
     */
    public void setMotionGridVisible(boolean visible) {
        motionGrid.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            final MotionConfig config = IpCameraRecorderApp.getMotionConfig(this.cameraId);
            motionGrid.roi = config.motionRoi;
        }
    }

    /**
     * invalidate redraws the grid with the new ROI.
     */
    public void setMotionRoi(MotionRoi roi) {
        motionGrid.roi = roi;
        motionGrid.invalidate();
    }
}
