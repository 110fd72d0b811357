package com.talvovio.ipcamerarecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talvovio.cameracloud.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import base.AppBaseActivity;
import util.ErrorMessages;

/**
 * An activity that displays a camera picture with camera parameters at the bottom panel.
 * It allows changing camera settings at the bottom panel.
 */
public class CameraActivity extends AppBaseActivity
        implements CameraSetListener, CameraViewListener {
    // Lets the activity refresh the currently shown camera parameters panel
    public interface Refreshable {
        void refresh();
    }

    public IpCamera camera = null;
    public BottomNavigationView bottomNavigation;
    public boolean motionMode = false;

    public int layoutHeight; // measured height of the camera view parent

    public CameraView cameraView;
    public final Handler handler = new Handler();
    public Refreshable cameraParamsFragment = null;

    /**
     * Arrange the camera view height within the layout
     */
    public final void updateLayout() {
        IpCameraRecorderApp.log(3, "CameraActivity", "prepareLayout");

        if (camera == null || camera.imageParams == null) {
            // Early return if application not ready
            return;
        }

        ConstraintLayout cameraViewParent = findViewById(R.id.camera_view_parent);
        if (cameraViewParent != null) {
            FrameLayout cameraFrame = findViewById(R.id.camera_view_frame);
            ConstraintLayout.LayoutParams frameLayoutParams =
                    (ConstraintLayout.LayoutParams) cameraFrame.getLayoutParams();
            // Measure the parent height only once
            if (layoutHeight == 0) {
                layoutHeight = cameraViewParent.getHeight();
            }
            // Camera view takes 6/10 of the parent height
            frameLayoutParams.P = layoutHeight * 6 / 10;
            cameraFrame.setLayoutParams(frameLayoutParams);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        IpCameraRecorderApp.log(3, "CameraActivity", "onWindowFocusChanged");
        // measure camera view height and set it
        updateLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        IpCameraRecorderApp.log(3, "CameraActivity", "onCreate");
        layoutHeight = 0;
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        int cameraId = extras.getInt("CAMERA_ID");
        camera = IpCameraRecorderApp.findCameraById(cameraId);
        if (camera == null) {
            IpCameraRecorderApp.log(6, "CameraActivity", "onCreate: no camera of ID: " + cameraId);
            finish();
            return;
        }
        IpCameraRecorderApp.addCameraListener(this);
        setContentView(R.layout.activity_camera);

        // Toolbar
        Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar);
        L(myToolbar);
        J().n(true); // show back arrow
        J().o(true);

        // Get CameraView instance
        this.cameraView = findViewById(R.id.cameraView);
        this.cameraView.setCameraId(cameraId);
        this.cameraView.setImageType(0);
        this.cameraView.setCameraViewListener(this);

        // savedInstanceState is non-null when the activity is recreated; the fragment
        // is then re-added to its container automatically.
        if (savedInstanceState != null) {
            // Restore last state
            boolean motionMode = savedInstanceState.getBoolean("motionMode", false);
            savedInstanceState.getLong("positionMs", new Date().getTime());
            setMotionMode(motionMode);
        } else {
            setMotionMode(false);
            // Create the camera details fragment and add it to the activity
            // using a fragment transaction.
            Fragment cameraParamsFragment;
            int mode = CameraDetailsFragment.defaultMode;
            Bundle bundle = new Bundle();
            bundle.putInt("cameraId", cameraId);
            cameraParamsFragment = new CameraDetailsFragment();
            cameraParamsFragment.L0(bundle);
            androidx.fragment.app.FragmentManager fragmentManager = F();
            androidx.fragment.app.BackStackRecord ft = new androidx.fragment.app.BackStackRecord(fragmentManager);
            ft.f(R.id.camera_params_frame_layout, cameraParamsFragment, null);
            ft.i();
            this.cameraParamsFragment = (Refreshable)cameraParamsFragment;
        }

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        this.bottomNavigation = bottomNavigation;
        if (camera.cameraType == 4) {
            bottomNavigation.getMenu().findItem(R.id.bottom_action_connection).setVisible(false);
        } else {
            bottomNavigation.getMenu().findItem(R.id.bottom_action_settings).setVisible(false);
        }
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean a(MenuItem item) {
                Fragment cameraParamsFragment;
                switch (item.getItemId()) {
                    case R.id.bottom_action_status:
                        int mode = CameraDetailsFragment.defaultMode;
                        Bundle bundle = new Bundle();
                        bundle.putInt("cameraId", camera.cameraId);
                        cameraParamsFragment = new CameraDetailsFragment();
                        cameraParamsFragment.L0(bundle);
                        androidx.fragment.app.FragmentManager fragmentManager = F();
                        androidx.fragment.app.BackStackRecord ft = new androidx.fragment.app.BackStackRecord(fragmentManager);
                        ft.f(R.id.camera_params_frame_layout, cameraParamsFragment, null);
                        ft.i();
                        setMotionMode(false);
                        CameraActivity.this.cameraParamsFragment = (Refreshable) cameraParamsFragment;
                        return true;
                    case R.id.bottom_action_connection:
                        mode = ConnectionStatusFragment.defaultMode;
                        bundle = new Bundle();
                        bundle.putInt("cameraId", camera.cameraId);
                        cameraParamsFragment = new ConnectionStatusFragment();
                        cameraParamsFragment.L0(bundle);
                        fragmentManager = F();
                        ft = new androidx.fragment.app.BackStackRecord(fragmentManager);
                        ft.f(R.id.camera_params_frame_layout, cameraParamsFragment, null);
                        ft.i();
                        setMotionMode(false);
                        CameraActivity.this.cameraParamsFragment = (Refreshable) cameraParamsFragment;
                        return true;
                    case R.id.bottom_action_recording:
                        mode = RecordingSettingsFragment.defaultMode;
                        bundle = new Bundle();
                        bundle.putInt("cameraId", camera.cameraId);
                        cameraParamsFragment = new RecordingSettingsFragment();
                        cameraParamsFragment.L0(bundle);
                        fragmentManager = F();
                        ft = new androidx.fragment.app.BackStackRecord(fragmentManager);
                        ft.f(R.id.camera_params_frame_layout, cameraParamsFragment, null);
                        ft.i();
                        setMotionMode(false);
                        CameraActivity.this.cameraParamsFragment = (Refreshable) cameraParamsFragment;
                        return true;
                    case R.id.bottom_action_settings:
                        InternalCameraSettingsFragment internalSettingsFragment =
                                InternalCameraSettingsFragment.newInstance(2, camera.cameraId);
                        fragmentManager = F();
                        ft = new androidx.fragment.app.BackStackRecord(fragmentManager);
                        ft.f(R.id.camera_params_frame_layout, internalSettingsFragment, null);
                        ft.i();
                        setMotionMode(false);
                        return true;
                }
                return false;
            }
        });
        showCameraParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (camera != null) {
            outState.putInt("cameraId", camera.cameraId);
            outState.putBoolean("motionMode", motionMode);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_camera, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);

            // Set the dialog title
            builder.setTitle(R.string.delete_camera_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (IpCameraRecorderApp.removeCamera(camera.cameraId)) {
                            ToastHelper.show(CameraActivity.this,
                                    getString(R.string.camera_has_been_removed), Toast.LENGTH_SHORT);
                            MainActivity.restartApp(CameraActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false);

            AlertDialog dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean K() {
        // Back arrow of the toolbar is handled as the back button
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove planned tasks, so that they are not executed for killed activities.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IpCameraRecorderApp.log(3, "CameraActivity", "onDestroy");
        IpCameraRecorderApp.removeCameraListenerLater(this);
        IpCameraRecorderApp.dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.log(3, "CameraActivity", "onResume");
        IpCameraRecorderApp.applyLanguage(this);
        J().q(camera.getCameraName(this));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCameraParams();
            }
        }, 100);
    }

    /**
     * Opens the full screen view when the camera has no error.
     */
    @Override
    public void onClosed() {
        if (camera.imageParams.errorCode == 0) {
            Intent intent = new Intent(this, FullscreenCameraActivity.class);
            intent.putExtra("CAMERA_ID", camera.cameraId);
            startActivity(intent);
        }
    }

    @Override
    public void onProgressChanged2(int width, int height) {
        if (camera != null && camera.imageParams != null) {
            camera.imageParams.width = width;
            camera.imageParams.height = height;
        }
        updateLayout();
    }

    @Override
    public void onCamerasChanged(IpCamera[] newCameras) {
        if (camera != null) {
            // Look the camera up again, because the camera list may hold new objects.
            camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
        }
        if (camera != null) {
            MotionRoi motionRoi = IpCameraRecorderApp.getMotionConfig(camera.cameraId).motionRoi;
            cameraView.setMotionRoi(motionRoi);
        }
    }

    public final void setMotionMode(boolean motionMode) {
        this.motionMode = motionMode;
        if (camera == null) {
            return;
        }
        this.cameraView.setMotionGridVisible(
                motionMode && camera.imageParams.errorCode == 0);
    }

    /**
     * Updates the camera image parameters and refreshes the parameters panel.
     */
    public final void showCameraParams() {
        if (camera == null) {
            return;
        }
        ImageParams imageParams = IpCameraRecorderApp.getImageParams(camera.cameraId, 0);
        if (imageParams != null) {
            if (imageParams.connectionDataUpdated) {
                IpCamera[] cameraSet = IpCameraRecorderApp.getCameraSet(1, 0, camera.cameraId);
                IpCameraRecorderApp.log(3, "CameraActivity",
                        "[NOVAVIEW core] showCameraParams update (" + camera.cameraId + ") length: "
                                + (cameraSet == null ? -1 : cameraSet.length));
                if (cameraSet != null && cameraSet.length == 1) {
                    camera.rtspUrl = cameraSet[0].rtspUrl;
                    camera.user = cameraSet[0].user;
                    camera.password = cameraSet[0].password;
                }
            }
            camera.imageParams = imageParams;
            cameraView.updateImageParams(imageParams, false);
            if (cameraParamsFragment != null) {
                cameraParamsFragment.refresh();
            }
        }
    }

    public static final int DEFAULT_VALUE = 0;

    /**
     * Camera details panel: name, enable switch and status.
     */
    public static class CameraDetailsFragment extends Fragment
            implements Refreshable, CameraSetListener {
        public static final int defaultMode = DEFAULT_VALUE;

        public IpCamera camera;

        public EditText nameEditText;
        public Switch enabledSwitch;
        public Button setUpButton;
        public TextView statusTextView;
        public TextView imageTextView;
        public TextView fpsTextView;
        public TextView bitrateTextView;
        public TextView hubNameTextView;

        @Override
        public View l0(@NonNull LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState
        ) {
            return inflater.inflate(R.layout.fragment_camera_details, container, false);
        }

        @Override
        public void refresh() {
            if (this.camera != null) {
                statusTextView.setText(ErrorMessages.getConnectionStateText(I(), this.camera.imageParams.connectionState));
                if (camera.imageParams.width == 0 && camera.imageParams.height == 0) {
                    imageTextView.setText("");
                } else {
                    imageTextView.setText(camera.imageParams.width + " x " + camera.imageParams.height);
                }
                if (camera.enabled) {
                    fpsTextView.setText(String.format(Locale.US,
                            (camera.imageParams.fps >= 0.1 && camera.imageParams.fps < 2.) ? "%.1f" : "%.0f", camera.imageParams.fps));
                    bitrateTextView.setText(Integer.toString(camera.imageParams.receiveStreamRate) + " kb/s");
                } else {
                    fpsTextView.setText("");
                    bitrateTextView.setText("");
                }
                hubNameTextView.setText(camera.imageParams.hubName);
            }
        }

        @Override
        public void g0(Bundle savedInstanceState) {
            super.g0(savedInstanceState);
            // This is intended to let CameraActivity refresh our settings whenever they change.
            androidx.fragment.app.FragmentActivity activity = F();
            if (activity != null) {
                CameraActivity cameraActivity = (CameraActivity) activity;
                cameraActivity.cameraParamsFragment = this;
            }
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void x0( @NonNull View view, Bundle savedInstanceState) {
            Bundle bundle = this.k;
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            nameEditText = L.findViewById(R.id.cameraNameEditText);
            nameEditText.setText(camera.getCameraName(I()));
            nameEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(I());

                    // Set Alert Title
                    builder.setTitle(Z(R.string.camera_name_title));

                    EditText text = new EditText(I());
                    text.setText(camera.name);
                    builder.setView(text);

                    // Set OK Button
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (F() == null) {
                                return;
                            }
                            CameraDetailsFragment.this.camera.name = text.getText().toString();
                            CameraDetailsFragment.this.nameEditText.setText(camera.name);
                            IpCameraRecorderApp.setCameraName(camera.cameraId, camera.name);
                            ((AppBaseActivity)F()).J().q(
                                    CameraDetailsFragment.this.camera.getCameraName(I()));
                        }
                    });
                    // Set Cancel Button
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            });

            enabledSwitch = L.findViewById(R.id.cameraEnabledSwitch);
            enabledSwitch.setChecked(camera.enabled);
            enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    camera.enabled = isChecked;
                    IpCameraRecorderApp.enable(camera.cameraId, isChecked);
                    if (camera.isOwnInternalCamera()) {
                        if (camera.enabled) {
                            CameraController.openCamera(camera.cameraId, camera.internalCameraId,
                                    camera.getInternalCameraResolutionId(), camera.internalCameraRotation);
                        } else {
                            ((CameraController.CameraManagerImpl) CameraController.cameraManager)
                                    .releaseCamera(camera.cameraId);
                        }
                    }
                }
            });

            boolean isOwnInternalCamera = camera.isOwnInternalCamera();
            TextView hubTextView = L.findViewById(R.id.hubTextView);
            hubTextView.setText(camera.imageParams.hubName);
            TableRow hubTableRow = L.findViewById(R.id.hubTableRow);
            hubTableRow.setVisibility((!isOwnInternalCamera &&
                    camera.cameraType == 4
            ) ? View.VISIBLE : View.GONE);

            setUpButton = L.findViewById(R.id.setUpCameraViewerButton);
            setUpButton.setVisibility(
                    camera.cameraType == 4 ?
                            View.VISIBLE : View.GONE
            );
            setUpButton.setText(Z(isOwnInternalCamera ?
                    R.string.set_up_this_phone_as_viewer :
                    R.string.set_up_this_phone_as_camera));
            setUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (camera.isOwnInternalCamera()) {
                        IpCameraRecorderApp.setCameraHub(cameraId, "");
                    } else {
                        GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;
                        if (globalConfig.deviceRole == 2) {
                            globalConfig.deviceRole = 3;
                            globalConfig.runInBackground = true;
                            IpCameraRecorderApp.setGlobalConfig(globalConfig);
                        }
                        IpCameraRecorderApp.setCameraHub(cameraId, IpCameraRecorderApp.deviceId);
                    }
                    IpCameraRecorderApp.showCancellableProgressDialog(F(), "", false, null);
                }
            });

            statusTextView = L.findViewById(R.id.statusTextView);
            imageTextView = L.findViewById(R.id.imageTextView);
            fpsTextView = L.findViewById(R.id.fpsTextView);
            bitrateTextView = L.findViewById(R.id.bitrateTextView);
            hubNameTextView = L.findViewById(R.id.hubNameTextView);

            if (isOwnInternalCamera) {
                L.findViewById(R.id.bitrateTableRow).setVisibility(View.GONE);
            }

            if (!FeatureFlags.enabled) {
                L.findViewById(R.id.statusTableRow).setVisibility(View.GONE);
                L.findViewById(R.id.imageTableRow).setVisibility(View.GONE);
                L.findViewById(R.id.bitrateTableRow).setVisibility(View.GONE);
                L.findViewById(R.id.fpsTableRow).setVisibility(View.GONE);
            }
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            if (this.camera != null) {
                nameEditText.setText(this.camera.getCameraName(I()));
                enabledSwitch.setChecked(this.camera.enabled);
            }
        }
    }

    public static class RecordingSettingsFragment extends PreferenceFragmentCompat
            implements CameraActivity.Refreshable, CameraSetListener {
        public static final int defaultMode = DEFAULT_VALUE;

        public IpCamera camera;
        public int cameraId = -1;
        public ListPreference recordingModeList;
        public SeekBarPreference sensitivityBar;
        public SwitchPreference sendNotificationsSwitch;

        @Override
        public void Y0(Bundle savedInstanceState, String rootKey) {
            Z0(R.xml.camera_recording_preferences, rootKey);
            this.cameraId = this.k.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(this.cameraId);
            recordingModeList = (ListPreference) o("recordingMode");
            sensitivityBar = (SeekBarPreference) o("sensitivity");
            sendNotificationsSwitch = (SwitchPreference) o("sendNotifications");

            RecordingConfig recordingConfig = IpCameraRecorderApp.getRecordingConfig(this.cameraId);
            MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(this.cameraId);
            if (recordingConfig != null && motionConfig != null) {
                int mode = 1; // manual
                if (!recordingConfig.enable && motionConfig.enable) {
                    mode = 2; // motion record
                }
                if (recordingConfig.enable && !motionConfig.enable) {
                    mode = 2; // motion record
                }
                if (recordingConfig.enable && motionConfig.enable) {
                    mode = 2; // motion record
                }
                recordingModeList.S(Integer.toString(mode));

                sensitivityBar.P(motionConfig.sensitivity, true);
                sendNotificationsSwitch.P(recordingConfig.sendNotifications);
                sensitivityBar.H(motionConfig.enable);
                sendNotificationsSwitch.H(motionConfig.enable);

                CameraActivity cameraActivity = (CameraActivity)F();
                cameraActivity.setMotionMode(motionConfig.enable);

                recordingModeList.i = new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean b(Preference preference, Object newValue) {
                        androidx.fragment.app.FragmentActivity activity = F();
                        if (activity == null) {
                            return false;
                        }
                        if (!IpCameraRecorderApp.getAppSettings().enablePremiumFeatures()) {
                            boolean localRecording = IpCameraRecorderApp.getAppSettings().localRecording;
                        }
                        int newMode = Integer.parseInt((String) newValue);
                        if (newMode == 1) {
                            recordingConfig.enable = false;
                            motionConfig.enable = false;
                        } else if (newMode == 2) {
                            recordingConfig.enable = false;
                            motionConfig.enable = true;
                        }
                        IpCameraRecorderApp.setRecordingConfig(RecordingSettingsFragment.this.cameraId, recordingConfig);
                        IpCameraRecorderApp.setMotionConfig(RecordingSettingsFragment.this.cameraId, motionConfig);
                        sensitivityBar.H(motionConfig.enable);
                        sendNotificationsSwitch.H(motionConfig.enable);
                        ((CameraActivity) activity).setMotionMode(motionConfig.enable);
                        return true;
                    }
                };
                sensitivityBar.i = new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean b(Preference preference, Object newValue) {
                        MotionConfig config = IpCameraRecorderApp.getMotionConfig(RecordingSettingsFragment.this.cameraId);
                        config.sensitivity = (Integer) newValue;
                        IpCameraRecorderApp.setMotionConfig(RecordingSettingsFragment.this.cameraId, config);
                        return true;
                    }
                };
                sendNotificationsSwitch.i = new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean b(Preference preference, Object newValue) {
                        recordingConfig.sendNotifications = (Boolean) newValue;
                        IpCameraRecorderApp.setRecordingConfig(RecordingSettingsFragment.this.cameraId, recordingConfig);
                        return true;
                    }
                };
            }
            refresh();
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void refresh() {
            Context context = I();
            if (context != null && !camera.imageParams.viewer) {
                context.getString(R.string.pref_recording_stream_rate);
                ImageParams imageParams = camera.imageParams;
                if (imageParams.recordingState == 1) {
                    if (imageParams.recordStreamRate > 0) {
                        int recordStreamRate = camera.imageParams.recordStreamRate;
                    } else {
                        context.getString(R.string.pref_recording_stream_rate_calculating);
                    }
                }
            }
        }

        @Override
        public void onCamerasChanged(IpCamera[] cameras) {
            if (F() == null) {
                return;
            }
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            RecordingConfig recordingConfig = IpCameraRecorderApp.getRecordingConfig(this.cameraId);
            MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(this.cameraId);
            if (recordingConfig != null && motionConfig != null) {
                int mode = 1; // manual
                if (!recordingConfig.enable && motionConfig.enable) {
                    mode = 2; // motion record
                }
                if (recordingConfig.enable && !motionConfig.enable) {
                    mode = 2; // motion record
                }
                if (recordingConfig.enable && motionConfig.enable) {
                    mode = 2; // motion record
                }
                recordingModeList.S(Integer.toString(mode));

                sensitivityBar.P(motionConfig.sensitivity, true);
                sendNotificationsSwitch.P(recordingConfig.sendNotifications);
                sensitivityBar.H(motionConfig.enable);

                CameraActivity cameraActivity = (CameraActivity)F();
                cameraActivity.setMotionMode(motionConfig.enable);
            }
        }
    }

    public static class ConnectionStatusFragment extends Fragment
            implements Refreshable, CameraSetListener {
        public static final int defaultMode = DEFAULT_VALUE;

        public IpCamera camera;

        public TextView statusTextView;
        public TextView ipTextView;

        @Override
        public View l0(@NonNull LayoutInflater inflater,
                       ViewGroup container,
                       Bundle savedInstanceState
        ) {
            return inflater.inflate(R.layout.fragment_camera_connection_status, container, false);
        }

        @Override
        public void refresh() {
            if (this.camera != null) {
                statusTextView.setText(ErrorMessages.getConnectionStateText(I(), this.camera.imageParams.connectionState));
                ipTextView.setText(camera.imageParams.ipAddress);
            }
        }

        @Override
        public void g0(Bundle savedInstanceState) {
            super.g0(savedInstanceState);
            // This is intended to let CameraActivity refresh our settings whenever they change.
            androidx.fragment.app.FragmentActivity activity = F();
            if (activity != null) {
                CameraActivity cameraActivity = (CameraActivity)activity;
                cameraActivity.cameraParamsFragment = this;
            }
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void x0(@NonNull View view, Bundle savedInstanceState) {
            Bundle bundle = this.k;
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);
            statusTextView = L.findViewById(R.id.statusTextView);
            ipTextView = L.findViewById(R.id.ipTextView);

            int mode;
            Fragment cameraParamsFragment = null;
            switch (this.camera.cameraType) {
                case 4:
                    cameraParamsFragment = InternalCameraSettingsFragment.newInstance(2, this.camera.cameraId);
                    break;
                case 5:
                    mode = 2;
                    Bundle bundle_p2p = new Bundle();
                    bundle_p2p.putInt("mode", mode);
                    bundle_p2p.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new P2pConnectionFragment();
                    cameraParamsFragment.L0(bundle_p2p);
                    break;
                case 3:
                    mode = 2;
                    Bundle bundle_rtsp = new Bundle();
                    bundle_rtsp.putInt("mode", mode);
                    bundle_rtsp.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new RtspConnectionFragment();
                    cameraParamsFragment.L0(bundle_rtsp);
                    break;
                case 2:
                    mode = 2;
                    Bundle bundle_host = new Bundle();
                    bundle_host.putInt("mode", mode);
                    bundle_host.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new HostConnectionFragment();
                    cameraParamsFragment.L0(bundle_host);
                    break;
                case 1:
                    Bundle bundle_uuid = new Bundle();
                    bundle_uuid.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new UuidConnectionFragment();
                    cameraParamsFragment.L0(bundle_uuid);
                    break;
            }
            if (cameraParamsFragment != null) {
                androidx.fragment.app.FragmentManager fragmentManager = H();
                androidx.fragment.app.BackStackRecord ft = new androidx.fragment.app.BackStackRecord(fragmentManager);
                ft.f(R.id.camera_connection_settings_frame_layout, cameraParamsFragment, null);
                ft.i();
            }
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }
        }
    }

    /**
     * Additional "Connection" panel for UUID camera.
     */
    public static class UuidConnectionFragment extends PreferenceFragmentCompat implements
            CameraSetListener {
        public IpCamera camera;
        public Preference userPasswordPreference;

        @Override
        public void Y0(Bundle savedInstanceState, String rootKey) {
            Z0(R.xml.camera_connection_uuid_preferences, rootKey);
            Bundle bundle = this.k;
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            userPasswordPreference = o("user_password");
            CredentialsHelper.setCredentialSummary(userPasswordPreference,
                    this.camera.user, this.camera.password);

            userPasswordPreference.j =
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean a(Preference preference) {
                            CredentialsHelper.showCredentialsDialog(I(), camera, preference);
                            return true;
                        }
                    };
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            if (this.camera != null) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
            }
        }
    }

    /**
     * Additional "Connection" panel for host and port camera.
     */
    public static class HostConnectionFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, CameraSetListener {
        public int mode;
        public IpCamera camera;

        public EditTextPreference hostPreference;
        public EditTextPreference portPreference;
        public EditTextPreference userPreference;
        public EditTextPreference passwordPreference;
        public Preference userPasswordPreference;

        @Override
        public void Y0(Bundle savedInstanceState, String rootKey) {
            Z0(R.xml.camera_connection_host_preferences, rootKey);
            Bundle bundle = this.k;
            this.mode = bundle.getInt("mode");
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            hostPreference = (EditTextPreference)o("host");
            portPreference = (EditTextPreference)o("port");
            userPreference = (EditTextPreference)o("user");
            passwordPreference = (EditTextPreference)o("password");
            userPasswordPreference = o("user_password");

            portPreference.Y = new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void a(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            };

            if (this.mode == 2) {
                // Keep existing value
                hostPreference.P(this.camera.host);
                portPreference.P(Integer.toString(this.camera.port));
                // User and password are edited with the credentials dialog
                userPreference.L(false);
                passwordPreference.L(false);
                hostPreference.i = this;
                portPreference.i = this;
            }

            if (this.mode == 2) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
                userPasswordPreference.j =
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean a(Preference preference) {
                                CredentialsHelper.showCredentialsDialog(I(), camera, preference);
                                return true;
                            }
                        };
            } else if (this.mode == 1) {
                passwordPreference.Y = new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void a(EditText editText) {
                        editText.setInputType(
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                };
                passwordPreference.P =
                        new Preference.SummaryProvider() {
                            @Override
                            public CharSequence a(Preference preference) {
                                String str = ((EditTextPreference) preference).X;
                                if (TextUtils.isEmpty(str)) {
                                    return Z(R.string.pref_summary_not_set);
                                } else {
                                    StringBuilder starStr = new StringBuilder();
                                    for (int i = 0; i < str.length(); i++) {
                                        starStr.append("*");
                                    }
                                    return starStr.toString();
                                }
                            }
                        };
                passwordPreference.s();
                hostPreference.P("");
                portPreference.P("80");
                userPreference.P("admin");
                passwordPreference.P("admin");
                portPreference.i =
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean b(Preference preference, Object newValue) {
                                String port = (String) newValue;
                                return !port.isEmpty();
                            }
                        };
                userPasswordPreference.L(false);
            }
        }

        @Override
        public boolean b(Preference preference, Object newValue) {
            switch (preference.p) {
                case "host":
                    this.camera.host = (String) newValue;
                    break;
                case "port":
                    String portStr = (String) newValue;
                    if (!portStr.isEmpty()) {
                        this.camera.port = Integer.parseInt(portStr);
                    } else {
                        return false;
                    }
                    break;
            }
            IpCameraRecorderApp.setCameraHost(this.camera.cameraId, this.camera.host, this.camera.port);
            return true; // update the changed Preference
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            if (this.camera != null) {
                hostPreference.P(this.camera.host);
                portPreference.P(Integer.toString(this.camera.port));
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
            }
        }
    }


    /**
     * Additional "Connection" panel for RTSP camera.
     */
    public static class RtspConnectionFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, CameraSetListener {
        public int mode;
        public IpCamera camera;

        public EditTextPreference rtspUrlPreference;
        public EditTextPreference userPreference;
        public EditTextPreference passwordPreference;
        public Preference userPasswordPreference;

        @Override
        public void Y0(Bundle savedInstanceState, String rootKey) {
            Z0(R.xml.camera_connection_rtsp_preferences, rootKey);
            Bundle bundle = this.k;
            this.mode = bundle.getInt("mode");
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            rtspUrlPreference = (EditTextPreference)o("rtspUrl");
            userPreference = (EditTextPreference)o("user");
            passwordPreference = (EditTextPreference)o("password");
            userPasswordPreference = o("user_password");

            passwordPreference.Y = new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void a(EditText editText) {
                    editText.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            };
            passwordPreference.P =
                    new Preference.SummaryProvider() {
                        @Override
                        public CharSequence a(Preference preference) {
                            String str = ((EditTextPreference) preference).X;
                            if (TextUtils.isEmpty(str)) {
                                return Z(R.string.pref_summary_not_set);
                            } else {
                                StringBuilder starStr = new StringBuilder();
                                for (int i = 0; i < str.length(); i++) {
                                    starStr.append("*");
                                }
                                return starStr.toString();
                            }
                        }
                    };
            passwordPreference.s();

            if (this.mode == 2) {
                // Keep existing value
                rtspUrlPreference.P(this.camera.rtspUrl);
                // User and password are edited with the credentials dialog
                userPreference.L(false);
                passwordPreference.L(false);
                rtspUrlPreference.i = this;
            } else if (this.mode == 1) {
                rtspUrlPreference.P("");
                userPreference.P("admin");
                passwordPreference.P("admin");
            }
            if (this.mode == 2) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
                userPasswordPreference.j =
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean a(Preference preference) {
                                CredentialsHelper.showCredentialsDialog(I(), camera, preference);
                                return true;
                            }
                        };
            } else if (this.mode == 1) {
                userPasswordPreference.L(false);
            }
        }

        @Override
        public boolean b(Preference preference, Object newValue) {
            switch (preference.p) {
                case "rtspUrl":
                    this.camera.rtspUrl = (String) newValue;
                    break;
            }
            IpCameraRecorderApp.setCameraRtsp(this.camera.cameraId, this.camera.rtspUrl);
            return true; // update the changed Preference
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            if (this.camera != null) {
                rtspUrlPreference.P(this.camera.rtspUrl);
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
            }
        }
    }

    /**
     * Additional "Connection" panel for P2P camera.
     */
    public static class P2pConnectionFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, CameraSetListener {
        public int mode;
        public IpCamera camera;

        public EditTextPreference p2pDeviceIdPreference;
        public EditTextPreference userPreference;
        public EditTextPreference passwordPreference;
        public Preference userPasswordPreference;

        @Override
        public void Y0(Bundle savedInstanceState, String rootKey) {
            Z0(R.xml.camera_connection_p2p_preferences, rootKey);
            Bundle bundle = this.k;
            this.mode = bundle.getInt("mode");
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            p2pDeviceIdPreference = (EditTextPreference)o("p2p_device_id");
            userPreference = (EditTextPreference)o("user");
            passwordPreference = (EditTextPreference)o("password");
            userPasswordPreference = o("user_password");

            p2pDeviceIdPreference.Y = new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void a(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            };

            if (this.mode == 2) {
                // Keep existing value
                p2pDeviceIdPreference.P(Integer.toString(this.camera.p2pDeviceId));
                // User and password are edited with the credentials dialog
                userPreference.L(false);
                passwordPreference.L(false);
                p2pDeviceIdPreference.i = this;
            }

            if (this.mode == 2) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
                userPasswordPreference.j =
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean a(Preference preference) {
                                CredentialsHelper.showCredentialsDialog(I(), camera, preference);
                                return true;
                            }
                        };
            } else if (this.mode == 1) {
                passwordPreference.Y = new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void a(EditText editText) {
                        editText.setInputType(
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                };
                passwordPreference.P =
                        new Preference.SummaryProvider() {
                            @Override
                            public CharSequence a(Preference preference) {
                                String str = ((EditTextPreference) preference).X;
                                if (TextUtils.isEmpty(str)) {
                                    return Z(R.string.pref_summary_not_set);
                                } else {
                                    StringBuilder starStr = new StringBuilder();
                                    for (int i = 0; i < str.length(); i++) {
                                        starStr.append("*");
                                    }
                                    return starStr.toString();
                                }
                            }
                        };
                passwordPreference.s();

                p2pDeviceIdPreference.P("");
                userPreference.P("admin");
                passwordPreference.P("");
                p2pDeviceIdPreference.i =
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean b(Preference preference, Object newValue) {
                                String devId = (String) newValue;
                                return !devId.isEmpty();
                            }
                        };
                userPasswordPreference.L(false);
            }
        }

        @Override
        public boolean b(Preference preference, Object newValue) {
            switch (preference.p) {
                case "id":
                    String strVal = (String) newValue;
                    if (!strVal.isEmpty()) {
                        this.camera.p2pDeviceId = Integer.parseInt(strVal);
                    } else {
                        return false;
                    }
                    break;
                case "host":
                    this.camera.host = (String) newValue;
                    break;
            }
            return true; // update the changed Preference
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            if (this.camera != null) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
            }
        }
    }

    /**
     * Panel for internal camera
     */
    public static class InternalCameraSettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, CameraSetListener {
        public interface InternalCameraListener {
        }

        public IpCamera camera;
        public InternalCameraListener listener;
        public int mode;
        public boolean disableRotation = false;

        // XML elements
        public ListPreference internalCameraIdList;
        public ListPreference resolutionList;
        public SwitchPreference autoRotationSwitch;
        public Preference rotatePreference;

        public static InternalCameraSettingsFragment newInstance(int mode, int cameraId) {
            Bundle args = new Bundle();
            args.putInt("mode", mode);
            args.putInt("cameraId", cameraId);
            InternalCameraSettingsFragment fragment = new InternalCameraSettingsFragment();
            fragment.L0(args);
            return fragment;
        }

        @Override
        public void Y0(Bundle savedInstanceState, String rootKey) {
            Z0(R.xml.camera_settings_internal_preferences, rootKey);
            Bundle args = this.k;
            this.mode = args.getInt("mode");
            this.camera = IpCameraRecorderApp.findCameraById(args.getInt("cameraId"));

            internalCameraIdList = (ListPreference)o("internal_camera_id");
            resolutionList = (ListPreference)o("resolution");
            autoRotationSwitch = (SwitchPreference)o("auto_rotation");
            rotatePreference = o("rotate");

            if (disableRotation) {
                autoRotationSwitch.L(false);
                rotatePreference.L(false);
            }
            resolutionList.L(false);

            // Fill camera ID list
            int defaultInternalCameraId = 1;
            int selectedInternalCameraId = mode == 2 ?
                    camera.internalCameraId : defaultInternalCameraId;

            final int[] availableCameraIds = new int[] {1, 2};
            String[] internalCameraOptions = new String[availableCameraIds.length];
            String[] internalCameraValues = new String[availableCameraIds.length];
            for (int i = 0; i < availableCameraIds.length; ++i) {
                int id = availableCameraIds[i];
                String name = CameraController.getCameraFacingName(id);
                internalCameraOptions[i] = name;
                internalCameraValues[i] = Integer.toString(id);
            }
            internalCameraIdList.R(internalCameraOptions);
            internalCameraIdList.Y = internalCameraValues;
            internalCameraIdList.S(Integer.toString(selectedInternalCameraId));
            internalCameraIdList.i =
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean b(Preference preference, Object newValue) {
                            // internal camera ID values are stored in entryValues, they are numbers.
                            int cameraId = Integer.parseInt((String) newValue);
                            if (mode == 2) {
                                if (camera.isOwnInternalCamera()) {
                                    ((CameraController.CameraManagerImpl) CameraController.cameraManager)
                                            .releaseCamera(camera.cameraId);
                                }
                                camera.internalCameraId = cameraId;
                                fillResolutionList(cameraId);
                                applyCameraSettings();
                            }
                            // Update the preview screen in the parent activity
                            if (listener != null) {
                                AddInternalCameraActivity a = (AddInternalCameraActivity)listener;
                                a.releaseCamera();
                                a.cameraConfig.internalCameraId = cameraId;
                                a.openCamera();
                                // Redraw the preview after the parameters are updated
                                a.restartPreview(((AddInternalCameraActivity)listener).surfaceView.getHolder());
                            }
                            return true;
                        }
                    };

            if (mode == 2) {
                fillResolutionList(selectedInternalCameraId);
            }

            autoRotationSwitch.P(this.camera == null
                    || this.camera.internalCameraRotation == -1);
            autoRotationSwitch.i = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean b(Preference preference, Object o) {
                    if (mode == 2) {
                        camera.internalCameraRotation = ((boolean)o) ? -1 :
                                CameraController.getCameraRotation(camera.internalCameraId);
                        applyCameraSettings();
                    }
                    return true;
                }
            };
            rotatePreference.j = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean a(Preference preference) {
                    if (mode == 2) {
                        camera.internalCameraRotation = (camera.internalCameraRotation + 1) % 4;
                        applyCameraSettings();
                    }
                    return true;
                }
            };
        }

        public boolean applyCameraSettings() {
            // Camera parameters are stored only when editing an existing camera.
            if (mode == 2) {
                IpCameraRecorderApp.setCameraInternal(camera.cameraId,
                        camera.internalCameraWidth, camera.internalCameraHeight,
                        5, camera.internalCameraRotation,
                        camera.internalCameraId);
            }
            IpCameraRecorderApp.refreshCameraList();
            return true; // update the changed Preference
        }

        @Override
        public boolean b(Preference preference, Object newValue) {
            switch (preference.p) {
                case "internal_camera_id":
                    break;
            }
            return true; // update the changed Preference
        }

        public void fillResolutionList(int selectedCameraId) {
            IpCameraRecorderApp.log(3, "CameraActivity", "selectedInternalCameraId: " + selectedCameraId);
            boolean isOwnInternalCamera = camera.isOwnInternalCamera();
            CameraController.CameraDetails details = null;
            if (isOwnInternalCamera) {
                details = CameraController.getCameraDetails(selectedCameraId);
            }
            if (details != null) {
                ArrayList<String> resolutionOptions = new ArrayList<>();
                ArrayList<String> resolutionValues = new ArrayList<>();
                int selectedIndex = -1;

                CameraController.Resolution autoResolution = details.getResolution(
                        camera.getInternalCameraAutoResolutionId());
                resolutionOptions.add(
                        "Auto (" + (autoResolution != null ? autoResolution.toString() : "") + ")");
                resolutionValues.add(Integer.toString(0));
                if (camera.internalCameraWidth == 0) selectedIndex = 0; // AUTO
                if (details.largeResolution != null) {
                    resolutionOptions.add(details.largeResolution.toString());
                    resolutionValues.add(Integer.toString(2));
                    if (selectedIndex == -1 && camera.getInternalCameraResolutionId() == 2)
                        selectedIndex = resolutionOptions.size() - 1;
                }
                if (details.defaultResolution != null) {
                    resolutionOptions.add(details.defaultResolution.toString());
                    resolutionValues.add(Integer.toString(1));
                    if (selectedIndex == -1 && camera.getInternalCameraResolutionId() == 1)
                        selectedIndex = resolutionOptions.size() - 1;
                }
                if (resolutionOptions.size() > 0) {
                    CharSequence[] resolutionOptionsArray = new CharSequence[resolutionOptions.size()];
                    resolutionOptions.toArray(resolutionOptionsArray);
                    CharSequence[] resolutionValuesArray = new CharSequence[resolutionValues.size()];
                    resolutionValues.toArray(resolutionValuesArray);
                    resolutionList.R(resolutionOptionsArray);
                    resolutionList.Y = resolutionValuesArray;
                    if (selectedIndex != -1) {
                        resolutionList.T(selectedIndex);
                        resolutionList.S(resolutionValuesArray[selectedIndex].toString());
                        IpCameraRecorderApp.log(3, "CameraActivity", "fillCameraResolutionList: " +
                                resolutionOptionsArray[selectedIndex]);
                    }
                }
            } else {
                CharSequence[] resolutionOptionsArray = new CharSequence[3];
                resolutionOptionsArray[0] = "Auto";
                resolutionOptionsArray[1] = "Low";
                resolutionOptionsArray[2] = "High";
                CharSequence[] resolutionValuesArray = new CharSequence[3];
                resolutionValuesArray[0] = Integer.toString(0);
                resolutionValuesArray[1] = Integer.toString(1);
                resolutionValuesArray[2] = Integer.toString(2);
                resolutionList.R(resolutionOptionsArray);
                resolutionList.Y = resolutionValuesArray;
                resolutionList.S(Integer.toString(this.camera.internalCameraWidth));
            }
            resolutionList.i =
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean b(Preference preference, Object newValue) {
                            int newResolutionId = Integer.parseInt((String) newValue);
                            if (mode == 2) {
                                if (isOwnInternalCamera) {
                                    ((CameraController.CameraManagerImpl) CameraController.cameraManager)
                                            .releaseCamera(camera.cameraId);
                                }
                                camera.internalCameraWidth = newResolutionId;
                                camera.internalCameraHeight = 0; // use default camera height
                                applyCameraSettings();
                            }
                            // Update the preview screen in the parent activity
                            if (listener != null) {
                                AddInternalCameraActivity a = (AddInternalCameraActivity)listener;
                                a.releaseCamera();
                                a.cameraConfig.internalCameraWidth = newResolutionId;
                                a.cameraConfig.internalCameraHeight = 0;
                                a.openCamera();
                                // Redraw the preview after the parameters are updated
                                a.restartPreview(((AddInternalCameraActivity)listener).surfaceView.getHolder());
                            }
                            return true; // update the changed Preference
                        }
                    };
        }

        @Override
        public void i0(Context context) {
            super.i0(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void o0() {
            super.o0();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera == null) {
                return;
            }
            this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            if (this.camera == null) {
                return;
            }
            internalCameraIdList.S(Integer.toString(camera.internalCameraId));
            fillResolutionList(camera.internalCameraId);
            autoRotationSwitch.P(camera.internalCameraRotation == -1);
        }
    }

    // Helpers

    public static class CredentialsHelper {
        public static void setCredentialSummary(Preference userPasswordPreference, String user, String password) {
            String s = user + ", ";
            Context context = userPasswordPreference.c;

            if (TextUtils.isEmpty(password)) {
                s += context.getString(R.string.pref_summary_not_set);
            } else {
                StringBuilder starStr = new StringBuilder();
                for (int i = 0; i < password.length(); i++) {
                    starStr.append("*");
                }
                s += starStr.toString();
            }
            userPasswordPreference.J(s);
        }

        // Shows a dialog for editing the camera user and password
        public static void showCredentialsDialog(Context context, IpCamera camera,
                                                 Preference preference) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.camera_credentials_dialog, null);
            final androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.i(dialogView);
            EditText userEdit = dialogView.findViewById(R.id.login_name);
            EditText passwordEdit = dialogView.findViewById(R.id.login_password);
            userEdit.setText(camera.user);
            passwordEdit.setText(camera.password);
            // Show the message
            builder.a.e = context.getString(R.string.authentication_message_title);
            builder.a.n = false;

            // Set up the buttons
            builder.g(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    camera.user = userEdit.getText().toString();
                    camera.password = passwordEdit.getText().toString();
                    IpCameraRecorderApp.setCredentials(camera.cameraId, camera.user, camera.password);
                    CredentialsHelper.setCredentialSummary(preference, camera.user, camera.password);
                }
            });
            builder.e(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });

            // Show the alert
            builder.j();
        }
    }
}
