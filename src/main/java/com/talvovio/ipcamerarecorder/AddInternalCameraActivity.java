/*
 * Lets the user pick and preview one of the device's built-in cameras before saving it as a
 * recorded camera. Creation first checks for camera and overlay permissions, and the preview
 * surface is only shown once both are in place. The surface callbacks then drive the camera: it
 * opens when the surface appears, its preview is reconfigured on each size change, and it is
 * released when the surface goes. The chosen camera id and preview size live in a StateViewModel.
 * The save button stores the camera, starts it through CameraController, and then moves on to
 * sign-in or restarts the app.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.talvovio.cameracloud.R;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class AddInternalCameraActivity extends base.AppBaseActivity implements SurfaceHolder.Callback, CameraActivity.InternalCameraSettingsFragment.InternalCameraListener {
    private static final String LOG_TAG = "AddInternalCameraActivity";

    /**
     * Request code that onActivityResult matches to recognise the return from the
     * overlay-permission settings screen.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 2;

    /**
     * Holds the chosen internal camera id, the preview width and height, and the registerOnFinish
     * flag; as a ViewModel it outlives configuration changes such as rotation.
     */
    public StateViewModel viewModel;

    /**
     * The open legacy camera device, or null when none is open; surfaceChanged and releaseCamera
     * test it before touching the device.
     */
    public Camera camera;
    public AspectRelativeLayout aspectLayout;
    public SurfaceView surfaceView;
    public CameraActivity.InternalCameraSettingsFragment settingsFragment;

    /**
     * Counts overlay-permission polls in onActivityResult and is reset to zero before each polling
     * run.
     */
    public int overlayCheckAttempts;

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    /**
     * Shows the preview surface at once when the platform has no overlay permission or it is
     * already granted. Otherwise it opens the system settings page and leaves the surface hidden
     * until onActivityResult confirms the grant. Making the surface visible is what lets
     * surfaceCreated fire and open the camera.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CameraController.checkOverlayPermission(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                       Uri.parse("package:" + this.getPackageName()));
            try {
                this.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                return;
            } catch (ActivityNotFoundException e) {
                // If no settings screen handles the intent, the surface stays hidden and the user
                // only sees this toast.
                ToastUtils.show(this, "Failed to grant permission", Toast.LENGTH_LONG);
            }
        } else {
            this.surfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the preview and detaches the display before releasing, then nulls the field so later
     * callbacks see no camera; a second call does nothing because of the null check.
     */
    public final void releaseCamera() {
        if (this.camera != null) {
            this.camera.stopPreview();
            try {
                this.camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Applies the view model's preview size to the camera and resizes the aspect layout to match.
     * The camera is stopped before any change and restarted at the end. A failure while setting
     * parameters is only logged, and the preview still restarts with whatever parameters the
     * device kept.
     */
    public final void restartPreview(SurfaceHolder surfaceHolder) {
        try {
            if (this.camera != null) {
                IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG,
                                        "Set preview size: " + this.viewModel.width + " x " + this.viewModel.height);
                this.camera.stopPreview();
                this.camera.setPreviewDisplay(surfaceHolder);
                int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
                // Display orientation for the preview, derived from the screen rotation
                int orientation = 0;
                // Trace: ROTATION_0 gives 90, ROTATION_180 gives 270, ROTATION_270 gives 180, and
                // ROTATION_90 falls through to 0.
                if (rotation != Surface.ROTATION_0) {
                    if (rotation == Surface.ROTATION_180) {
                        orientation = 270;
                    } else if (rotation == Surface.ROTATION_270) {
                        orientation = 180;
                    }
                } else {
                    orientation = 90;
                }
                this.camera.setDisplayOrientation(orientation);

                try {
                    Camera.Parameters parameters = this.camera.getParameters();
                    parameters.setPreviewSize(this.viewModel.width,
                                              this.viewModel.height);
                    List<String> supportedFocusModes = this.camera.getParameters().getSupportedFocusModes();
                    // Prefers continuous video focus and falls back to auto focus; the focus mode
                    // is left untouched if neither is listed or the list is null.
                    if (supportedFocusModes != null) {
                        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "Set focus mode: FOCUS_MODE_CONTINUOUS_VIDEO");
                        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "Set focus mode: FOCUS_MODE_AUTO");
                        }
                    }
                    this.camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();

                    IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "Camera set parameter error: " + e.getMessage());
                }

                this.camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
            IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "Camera preview change error: " + e.getMessage());
        }

        if (this.viewModel.width > this.viewModel.height) {
            this.aspectLayout.setResizeDimension(1);
        } else {
            this.aspectLayout.setResizeDimension(2);
        }
        this.aspectLayout.setResizeDimension(3);
        
        // In portrait the ratio is swapped, so a 640 x 480 preview gives 640:480 in landscape and
        // 480:640 in portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.aspectLayout.setAspectRatioFromSize(this.viewModel.width,
                                                     this.viewModel.height);
        } else {
            this.aspectLayout.setAspectRatioFromSize(this.viewModel.height,
                                                     this.viewModel.width);
        }
        this.aspectLayout.requestLayout();
    }

    /**
     * Releases every camera held by CameraController so the device is free, loads the selected
     * camera's resolutions, picks a default preview size and opens the device. Premium status asks
     * the camera details for resolution 2 instead of 1. With no details, or no such resolution,
     * the size falls back to 640 x 480. A null camera is only logged, and surfaceChanged then
     * skips the preview.
     */
    public final void openCamera() {
        CameraController.cameraManager.releaseAllCameras();
        CameraController.loadResolutions(this.viewModel.internalCameraId);
        CameraController.CameraDetails cameraDetails = CameraController.getCameraDetails(this.viewModel.internalCameraId);
        CameraController.Resolution defaultResolution;
        if (cameraDetails != null) {
            defaultResolution = cameraDetails.getResolution(IpCameraRecorderApp
                                .getWebApiStatusOrNew().enablePremiumFeatures() ? 2 : 1);
        } else {
            defaultResolution = null;
        }

        if (defaultResolution != null) {
            IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG,
                                    "Initial camera size: " + defaultResolution.toString());

            this.viewModel.width = defaultResolution.width;
            this.viewModel.height = defaultResolution.height;
        } else {
            IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "No default resolution!");

            this.viewModel.width = 640;
            this.viewModel.height = 480;
        }

        this.camera =
                CameraController.CameraSessionManager.openCameraDevice(this.viewModel.internalCameraId, false);
        if (this.camera == null) {
            IpCameraRecorderApp.log(Log.ERROR, LOG_TAG, "Failed to open camera");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.log("onActivityResult: ", requestCode, Log.DEBUG, LOG_TAG);

        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay request on API 23 and above is handled here; other request codes only
        // reach super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == REQUEST_OVERLAY_PERMISSION) {
            IpCameraRecorderApp.showCancellableProgressDialog(this, "", false, null);
            overlayCheckAttempts = 0;
            // The polling runs on the main thread. The first check comes after 50 ms, and because
            // overlayCheckAttempts is post-incremented against 20, up to 20 more follow at 50 ms
            // intervals. The activity therefore finishes after 21 failed checks spanning about
            // 1050 ms.
            final Handler handler = new Handler(Looper.getMainLooper());
            // Poll until the overlay permission is granted, giving up after 20 retries
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CameraController.checkOverlayPermission(AddInternalCameraActivity.this)) {
                        IpCameraRecorderApp.dismissProgressDialog();
                        AddInternalCameraActivity.this.surfaceView.setVisibility(View.VISIBLE);
                        return;
                    } else if (AddInternalCameraActivity.this.overlayCheckAttempts++ < 20) {
                        handler.postDelayed(this, 50);
                    } else {
                        IpCameraRecorderApp.dismissProgressDialog();
                        IpCameraRecorderApp.log(Log.DEBUG, LOG_TAG, "onActivityResult: canDrawOverlays failed - timeout");
                        AddInternalCameraActivity.this.finish();
                    }
                }
            }, 50);
        }
    }

    /**
     * Sets up the toolbar, preview surface, save button and settings fragment. Without camera
     * permission it hides the surface and asks the user to continue through a dialog before any
     * camera is opened.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IpCameraRecorderApp.applyLanguage(this);
        this.setTitle(R.string.add_internal_camera_title);
        this.setContentView(R.layout.activity_add_internal_camera);
        this.viewModel = new ViewModelProvider(this).get(StateViewModel.class);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extra is copied into the view model only when true, so a flag already set there
        // survives recreation.
        if (this.getIntent().getBooleanExtra("REGISTER_ON_FINISH", false)) {
            this.viewModel.registerOnFinish = true;
        }

        this.aspectLayout = (AspectRelativeLayout)this.findViewById(R.id.aspectRelativeLayout);
        this.surfaceView = (SurfaceView)this.findViewById(R.id.surfaceView);
        // This activity receives the surface lifecycle, which is what opens, reconfigures and
        // releases the camera.
        this.surfaceView.getHolder().addCallback(this);
        this.surfaceView.setKeepScreenOn(true);

        ((Button)this.findViewById(R.id.saveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview camera is released first so that CameraController can open the same
                // device for the saved camera.
                AddInternalCameraActivity.this.releaseCamera();
                IpCameraRecorderApp.addInternalCamera(0, 0, 5, -1, AddInternalCameraActivity.this.viewModel.internalCameraId);
                // The app stays in the foreground, so the new camera is run here and not by AppLifecycleObserver
                IpCameraRecorderApp.refreshCameraList();
                IpCamera camera = IpCameraRecorderApp.findCameraById(IpCameraRecorderApp.getOwnInternalCameraId(false));
                CameraController.openCamera(camera.cameraId, camera.internalCameraId, camera.getInternalCameraResolutionId(), camera.internalCameraRotation);

                // With registerOnFinish set, the flow continues to sign-in and passes the same
                // flag on; otherwise the whole app is restarted.
                if (AddInternalCameraActivity.this.viewModel.registerOnFinish) {
                    Intent intent = new Intent(AddInternalCameraActivity.this, SignInActivity.class);
                    intent.putExtra("ALLOW_RETURN", true);
                    intent.putExtra("MODE", 2);
                    intent.putExtra("REGISTER_ON_FINISH", true);
                    AddInternalCameraActivity.this.startActivity(intent);
                } else {
                    MainActivity.restartApp(AddInternalCameraActivity.this);
                }
            }
        });

        this.settingsFragment =
                CameraActivity.InternalCameraSettingsFragment.newInstance(
                                                            1,
                                                            -1);
        // The fragment reports back to this activity, and rotation choices are turned off in it
        // for this screen.
        this.settingsFragment.listener = this;
        this.settingsFragment.disableRotation = true;

        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.internal_camera_settings, this.settingsFragment, null);
        transaction.commit();

        // While the surface is GONE, surfaceCreated cannot open the camera until
        // requestOverlayPermission makes the surface visible.
        if (!CameraController.hasCameraPermission(this)) {
            this.surfaceView.setVisibility(View.GONE);
            IpCameraRecorderApp.showOptionsDialog(this, this.getString(R.string.internal_camera_permission_info), new IpCameraRecorderApp.ButtonClickListener() {
                @Override
                public void onClick(int button) {
                    AddInternalCameraActivity activity = AddInternalCameraActivity.this;
                    // A denied CAMERA permission is requested at runtime on API 23 and above,
                    // while older platforms cannot ask and simply close the screen. If the
                    // permission is already granted, the flow moves straight to the overlay step.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                            activity.finish();
                        }
                    } else {
                        activity.requestOverlayPermission();
                    }
                }
            }, R.string.next);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.log("onRequestPermissionsResult: ", requestCode, Log.DEBUG, LOG_TAG);
        // Code 1 is the CAMERA request made from the dialog. A grant moves on to the overlay step,
        // while a denial or an empty result closes the screen.
        if (requestCode == 1) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestOverlayPermission();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the view model's camera id and width into the fragment's lists so the shown
        // choices match the preview after a resume; the resolution entry is selected by the width
        // string alone.
        this.settingsFragment.internalCameraIdList.setValue(Integer.toString(this.viewModel.internalCameraId));
        this.settingsFragment.resolutionList.setValue(Integer.toString(this.viewModel.width));
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Size changes are ignored while no camera is open, for example after openCamera failed.
        if (this.camera != null) {
            this.restartPreview(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // This only opens the device and sets the default size; the preview itself starts in
        // surfaceChanged, which always follows surfaceCreated.
        this.openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releasing here frees the device whenever the surface goes away, such as when the
        // activity stops or the surface is hidden.
        this.releaseCamera();
    }
}
