/*
 * Scans a login QR code with the legacy Camera API. onCreate sizes a 4:3 preview layout to the
 * screen orientation, builds an ML Kit QR scanner inside a LoginSession, and asks for camera
 * permission if it is missing, hiding the preview until it is granted. The SurfaceView callbacks
 * open the camera, start a 640x480 NV21 preview that feeds a CameraPreviewCallback, and release
 * the camera when the surface goes away. A failed login closes the progress dialog and shows a
 * message. A successful one updates the progress text and leaves the rest to onLoginCompleted,
 * which restarts the app.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.talvovio.cameracloud.R;
import base.AppBaseActivity;

import java.io.IOException;

public class LoginQRCodeActivity extends AppBaseActivity implements SurfaceHolder.Callback, LoginView, AuthStateListener {

	public Camera camera;
	public SurfaceView surfaceView;
	public boolean cameraModeRequested = false;
	/**
	 * Reset to false when the OK button of the error dialog is clicked.
	 */
	public boolean scanDialogShown = false;
	public AspectRelativeLayout aspectLayout;
	public long lastScanMillis = 0;
	public LoginSession qrScannerHolder;

	@Override
	public void onForegroundTaskFinished() {
		final WebApiMobileStatus webApiStatus = IpCameraRecorderApp.getWebApiStatusOrNew();
		IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "onForegroundTaskFinished - error code: " + webApiStatus.foregroundErrorCode);
		int errorId = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;
		// On success, the status listener and the progress dialog stay in place. onLoginCompleted
		// is where this class removes the listener and dismisses the dialog.
		if (errorId == 0)
		{
			PrefsStore.putIntPref("USE_CASE_TYPE", 0);
			IpCameraRecorderApp.updateProgressMessage(LoginQRCodeActivity.this, getString(R.string.preparing_configuration));
		}
		else
		{
			IpCameraRecorderApp.removeStatusListenerLater(LoginQRCodeActivity.this);
			IpCameraRecorderApp.dismissProgressDialog();
			IpCameraRecorderApp.showOptionsDialog(
				LoginQRCodeActivity.this,
				ErrorMessages.getMessage(errorId),
				new IpCameraRecorderApp.ButtonClickListener() {
					@Override
					public void onClick(final int which) {
						scanDialogShown = false;
					}
				},
				R.string.ok
			);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onSignedChanged(final boolean in, final boolean out) {
		IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "onSignedChanged - in: " + in + ", out: " + out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IpCameraRecorderApp.applyLanguage(this);
		setTitle(R.string.login_qr_code_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setContentView(R.layout.activity_login_qr_code);
		aspectLayout = (AspectRelativeLayout) findViewById(R.id.aspectRelativeLayout);
		// The 640x480 landscape and 480x640 portrait ratios match the 640x480 preview size set in
		// surfaceChanged, turned to the screen orientation.
		aspectLayout.setResizeDimension(3);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			aspectLayout.setAspectRatioFromSize(640, 480);
		} else {
			aspectLayout.setAspectRatioFromSize(480, 640);
		}
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setKeepScreenOn(true);
		qrScannerHolder = new LoginSession();
		// The scanner looks only for QR codes, and onDestroy closes it.
		qrScannerHolder.scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build());
		qrScannerHolder.activity = this;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
			// The preview is hidden so that no surface is created, and no camera opened, before
			// permission is granted.
			surfaceView.setVisibility(View.GONE);
			IpCameraRecorderApp.showOptionsDialog(
				LoginQRCodeActivity.this,
				getString(R.string.internal_camera_qr_code_scan_permission_info),
				new IpCameraRecorderApp.ButtonClickListener() {
					@Override
					public void onClick(final int which) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// onRequestPermissionsResult matches request code 1. Below API 23
							// nothing is requested.
							requestPermissions(
								new String[]{Manifest.permission.CAMERA},
								1
							);
							IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Request camera permission");
						}
					}
				},
				R.string.next
			);
		}
	}
	
	@Override
	public void onDestroy() {
		IpCameraRecorderApp.removeStatusListenerLater(this);
		qrScannerHolder.scanner.close();
		super.onDestroy();
	}

	@Override
	public void onLoginCompleted(final boolean isPremium) {
		IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "onLoginCompleted: " + isPremium);
		IpCameraRecorderApp.removeStatusListenerLater(LoginQRCodeActivity.this);
		IpCameraRecorderApp.dismissProgressDialog();
		if (cameraModeRequested) {
			IpCameraRecorderApp.enableCameraMode();
		}
		MainActivity.restartApp(this);
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "onRequestPermissionsResult: " + requestCode);
		if (requestCode == 1)
		{
			// A grant shows the preview, which lets its surface be created. A denial, or an empty
			// result, closes the activity.
			if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				surfaceView.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		CameraController.CameraSessionManager sessionManager = (CameraController.CameraSessionManager) CameraController.cameraManager;
		// Releases any camera the app already holds so this one can be opened.
		sessionManager.releaseAllCameras();
		camera = CameraController.CameraSessionManager.openCameraDevice(1, true);
		// A null camera is only logged. surfaceChanged and surfaceDestroyed then do nothing.
		if (camera == null) {
			IpCameraRecorderApp.log(Log.ERROR, "LoginQRCodeActivity", "Failed to open camera");
		}
	}
	
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				int degrees = 0;
				// For example, an upright screen (ROTATION_0) turns the preview 90 degrees and
				// ROTATION_90 turns it 0. Any other value leaves it at 0.
				switch (getWindowManager().getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0: degrees = 90; break;
					case Surface.ROTATION_90: degrees = 0; break;
					case Surface.ROTATION_180: degrees = 270; break;
					case Surface.ROTATION_270: degrees = 180; break;
				}
				camera.setDisplayOrientation(degrees);
				if (camera != null) {
					try {
						Camera.Parameters params = camera.getParameters();
						params.setPreviewSize(640, 480);
						params.setPreviewFormat(ImageFormat.NV21);
						// Continuous video focus is preferred, then continuous picture focus. If
						// neither is supported, the default mode stays.
						if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
						{
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
						}
						else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
						{
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						}
						camera.setParameters(params);
					} catch (final Exception e) {
						e.printStackTrace();
						IpCameraRecorderApp.log(Log.ERROR, "LoginQRCodeActivity", "Camera set parameter error: " + e.getMessage());
					}
				}
				// The callback is set before startPreview so that it receives frames from the
				// first one.
				camera.setPreviewCallback(new CameraPreviewCallback(this));
				camera.startPreview();
			} catch (final IOException e) {
				e.printStackTrace();
				IpCameraRecorderApp.log(Log.ERROR, "LoginQRCodeActivity", "Camera preview change error: " + e.getMessage());
			}
		}
	}
	
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		// The callback is cleared before the preview stops and the camera is released, so no frame
		// reaches it afterward.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
	}
}
