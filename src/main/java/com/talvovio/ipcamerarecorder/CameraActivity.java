/*
 * Shows one camera's live image, chosen by the integer "CAMERA_ID" intent extra, above a bottom
 * navigation bar that swaps a settings or status panel into a frame below the image. While the
 * activity is resumed, a handler loop runs every 100 ms. Each pass pulls fresh image parameters
 * from IpCameraRecorderApp, pushes them into the CameraView, and calls refresh on the current
 * panel if it implements Refreshable. The nested fragments register as camera listeners while
 * attached and look their camera up again by id whenever the camera list changes. User edits are
 * written to the shared IpCamera object and persisted through IpCameraRecorderApp setters. The
 * connection panel nests a second fragment whose kind depends on the camera's cameraType.
 */
package com.talvovio.ipcamerarecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * An activity that displays a camera picture with camera parameters at the bottom panel.
 * It allows changing camera settings at the bottom panel.
 */
public class CameraActivity extends AppBaseActivity
        implements CamerasListener, CameraViewListener {
    // Lets the activity refresh the currently shown camera parameters panel
    public interface Refreshable {
        /**
         * Called from showCameraParams on the main thread right after camera.imageParams has been
         * replaced, so implementations read current values; while the activity is resumed this
         * happens about ten times a second.
         */
        void refresh();
    }

    /**
     * Looked up in onCreate from the intent's camera id and replaced by a fresh lookup in
     * onCamerasChanged; when it is null, most methods here return early.
     */
    public IpCamera camera = null;
    /**
     * Kept after onCreate has hidden one of the connection and settings items, depending on
     * camera.cameraType.
     */
    public BottomNavigationView bottomNavigation;
    /**
     * Requested state of the motion grid; saved in onSaveInstanceState and restored in onCreate.
     * The grid is actually shown only if camera.imageParams.errorCode is also 0.
     */
    public boolean motionMode = false;

    /**
     * 0 means not measured yet; onCreate resets it so each activity instance measures its own
     * parent once.
     */
    public int layoutHeight; // measured height of the camera view parent

    /**
     * Bound in onCreate to this activity's camera id and listener; showCameraParams and
     * onCamerasChanged push image params and the motion ROI into it.
     */
    public CameraView cameraView;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there;
     * it carries only the refresh loop that onResume posts and onPause clears.
     */
    public final Handler handler = new Handler();
    /**
     * Panel that showCameraParams refreshes. It is null for the internal settings panel, which
     * gets no periodic refresh. CameraDetailsFragment and ConnectionStatusFragment also set it in
     * onActivityCreated, which covers recreation, where onCreate does not build a panel itself.
     */
    public Refreshable cameraParamsFragment = null;

    /**
     * Arrange the camera view height within the layout
     */
    public final void updateLayout() {
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "prepareLayout");

        // Both onWindowFocusChanged and onImageSizeChanged can call this before a camera or its
        // first image params exist; there is nothing to size then.
        if (camera == null || camera.imageParams == null) {
            // Early return if application not ready
            return;
        }

        ConstraintLayout cameraViewParent = findViewById(R.id.camera_view_parent);
        // findViewById returns null if the current content view has no such parent; the method
        // then changes nothing.
        if (cameraViewParent != null) {
            FrameLayout cameraFrame = findViewById(R.id.camera_view_frame);
            ConstraintLayout.LayoutParams frameLayoutParams =
                    (ConstraintLayout.LayoutParams) cameraFrame.getLayoutParams();
            // Measure the parent height only once
            if (layoutHeight == 0) {
                // getHeight is 0 before the first layout pass. A zero result leaves layoutHeight
                // at 0, so the next call measures again instead of caching the zero.
                layoutHeight = cameraViewParent.getHeight();
            }
            // Camera view takes 6/10 of the parent height
            frameLayoutParams.matchConstraintMaxHeight = layoutHeight * 6 / 10;
            // Integer math multiplies first: a 1234 px parent gives 7404 / 10 = 740 px as the
            // maximum height. Assigning the params back is what makes the frame lay out again with
            // the new limit.
            cameraFrame.setLayoutParams(frameLayoutParams);
        }
    }

    /**
     * Focus is gained after the first layout pass, when the parent usually has a real height, so
     * this is the first point where updateLayout can measure it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onWindowFocusChanged");
        // measure camera view height and set it
        updateLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the views inflated below are built after the language
        // call.
        IpCameraRecorderApp.applyLanguage(this);
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onCreate");
        layoutHeight = 0;
        Bundle extras = getIntent().getExtras();
        // Without extras there is no camera id. finish() called during onCreate sends the activity
        // to onDestroy without onResume, so the camera use in onResume never runs.
        if (extras == null) {
            finish();
            return;
        }
        // getInt returns 0 if the key is absent, and 0 is then looked up like any other id.
        int cameraId = extras.getInt("CAMERA_ID");
        camera = IpCameraRecorderApp.findCameraById(cameraId);
        if (camera == null) {
            IpCameraRecorderApp.log(Log.ERROR, "CameraActivity", "onCreate: no camera of ID: " + cameraId);
            finish();
            return;
        }
        // Paired with removeCameraListenerLater in onDestroy; onCamerasChanged below is the
        // callback.
        IpCameraRecorderApp.addCameraListener(this);
        setContentView(R.layout.activity_camera);

        // Toolbar
        Toolbar myToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The toolbar was just installed as the support action bar, so getSupportActionBar is
        // non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back arrow
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get CameraView instance
        this.cameraView = findViewById(R.id.cameraView);
        this.cameraView.setCameraId(cameraId);
        this.cameraView.setImageType(0);
        // Taps and size changes on the view come back to onImageClick and onImageSizeChanged
        // below; image type 0 matches the type that showCameraParams requests.
        this.cameraView.setCameraViewListener(this);

        // savedInstanceState is non-null when the activity is recreated; the fragment
        // is then re-added to its container automatically.
        if (savedInstanceState != null) {
            // Restore last state
            boolean motionMode = savedInstanceState.getBoolean("motionMode", false);
            savedInstanceState.getLong("positionMs", new Date().getTime());
            // Runs after cameraView is bound above, because setMotionMode writes the grid
            // visibility into that view.
            setMotionMode(motionMode);
        } else {
            // A fresh start always opens on the status panel with the grid off.
            setMotionMode(false);
            // Create the camera details fragment and add it to the activity
            // using a fragment transaction.
            Fragment cameraParamsFragment;
            Bundle bundle = new Bundle();
            bundle.putInt("cameraId", cameraId);
            cameraParamsFragment = new CameraDetailsFragment();
            cameraParamsFragment.setArguments(bundle);
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
            // replace removes any fragment already in the container. commit is asynchronous, so
            // the new fragment's views exist only after the transaction has run.
            ft.replace(R.id.camera_params_frame_layout, cameraParamsFragment, null);
            ft.commit();
            // The 100 ms loop may call refresh before the transaction runs. The fragment's camera
            // is still null then, and its refresh does nothing.
            this.cameraParamsFragment = (Refreshable)cameraParamsFragment;
        }

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        this.bottomNavigation = bottomNavigation;
        // Cameras of type 4 lose the connection item and all other types lose the settings item,
        // so exactly one of the two stays visible.
        if (camera.cameraType == 4) {
            bottomNavigation.getMenu().findItem(R.id.bottom_action_connection).setVisible(false);
        } else {
            bottomNavigation.getMenu().findItem(R.id.bottom_action_settings).setVisible(false);
        }
        // Each known item builds a new panel for the current camera, replaces the old one, turns
        // the grid off and records the panel to refresh. Returning true marks the item selected;
        // an unknown id returns false and leaves the selection as it was.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment cameraParamsFragment;
                Bundle bundle;
                androidx.fragment.app.FragmentManager fragmentManager;
                androidx.fragment.app.FragmentTransaction ft;
                int itemId = item.getItemId();
                    if (itemId == R.id.bottom_action_status) {
                        bundle = new Bundle();
                        bundle.putInt("cameraId", camera.cameraId);
                        cameraParamsFragment = new CameraDetailsFragment();
                        cameraParamsFragment.setArguments(bundle);
                        fragmentManager = getSupportFragmentManager();
                        ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.camera_params_frame_layout, cameraParamsFragment, null);
                        ft.commit();
                        setMotionMode(false);
                        CameraActivity.this.cameraParamsFragment = (Refreshable) cameraParamsFragment;
                        return true;
                    } else if (itemId == R.id.bottom_action_connection) {
                        bundle = new Bundle();
                        bundle.putInt("cameraId", camera.cameraId);
                        cameraParamsFragment = new ConnectionStatusFragment();
                        cameraParamsFragment.setArguments(bundle);
                        fragmentManager = getSupportFragmentManager();
                        ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.camera_params_frame_layout, cameraParamsFragment, null);
                        ft.commit();
                        setMotionMode(false);
                        CameraActivity.this.cameraParamsFragment = (Refreshable) cameraParamsFragment;
                        return true;
                    } else if (itemId == R.id.bottom_action_recording) {
                        bundle = new Bundle();
                        bundle.putInt("cameraId", camera.cameraId);
                        cameraParamsFragment = new RecordingSettingsFragment();
                        cameraParamsFragment.setArguments(bundle);
                        fragmentManager = getSupportFragmentManager();
                        ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.camera_params_frame_layout, cameraParamsFragment, null);
                        ft.commit();
                        setMotionMode(false);
                        CameraActivity.this.cameraParamsFragment = (Refreshable) cameraParamsFragment;
                        return true;
                    } else if (itemId == R.id.bottom_action_settings) {
                        // Mode 2 makes the panel load and save this camera's stored
                        // internal-camera settings.
                        InternalCameraSettingsFragment internalSettingsFragment =
                                InternalCameraSettingsFragment.newInstance(2, camera.cameraId);
                        fragmentManager = getSupportFragmentManager();
                        ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.camera_params_frame_layout, internalSettingsFragment, null);
                        ft.commit();
                        setMotionMode(false);
                        // This panel does not implement Refreshable, so clearing the field stops
                        // showCameraParams from refreshing the previous panel.
                        CameraActivity.this.cameraParamsFragment = null;
                        return true;
                }
                return false;
            }
        });
        // First fill of the image and panel, before the 100 ms loop from onResume starts.
        showCameraParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved if onCreate never found a camera. onCreate reads back only motionMode,
        // in its restore branch; the camera id still comes from the intent extra.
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

        // Deletion needs confirmation; the dialog cannot be cancelled from outside, so only Yes or
        // No closes it.
        if (id == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);

            // Set the dialog title
            builder.setTitle(R.string.delete_camera_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // removeCamera reports success; only then the toast is shown and the app
                        // is restarted through MainActivity. On failure the dialog simply closes.
                        if (IpCameraRecorderApp.removeCamera(camera.cameraId)) {
                            ToastUtils.show(CameraActivity.this,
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
            // Skips showing the dialog when the activity is already finishing, since a dialog
            // needs a live activity window.
            if (!isFinishing()) {
                dialog.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back arrow of the toolbar is handled as the back button
        onBackPressed();
        // Returning true marks the up navigation as handled.
        return true;
    }

    /**
     * Paired with onResume: the refresh loop runs only between onResume and onPause. The null
     * token clears every callback and message on this handler, which also stops the self-reposting
     * runnable.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Remove planned tasks, so that they are not executed for killed activities.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onDestroy");
        // Pairs with addCameraListener in onCreate.
        IpCameraRecorderApp.removeCameraListenerLater(this);
        // Closes any open progress dialog, such as the one the set-up button in
        // CameraDetailsFragment opens, when the activity goes away.
        IpCameraRecorderApp.dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "onResume");
        IpCameraRecorderApp.applyLanguage(this);
        // The title shows the display name from getCameraName, which CameraDetailsFragment also
        // sets after a rename.
        getSupportActionBar().setTitle(camera.getCameraName(this));
        // The runnable posts itself again after each run, so showCameraParams runs about every 100
        // ms. Each onResume starts a new chain, and the clear in onPause keeps at most one chain
        // alive.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCameraParams();
                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Opens the full screen view when the camera has no error.
     */
    @Override
    public void onImageClick() {
        // Only an error code of 0 opens full screen; taps on a camera with any other code are
        // ignored. The extra uses the same "CAMERA_ID" key that onCreate reads.
        if (camera.imageParams.errorCode == 0) {
            Intent intent = new Intent(this, FullscreenCameraActivity.class);
            intent.putExtra("CAMERA_ID", camera.cameraId);
            startActivity(intent);
        }
    }

    @Override
    public void onImageSizeChanged(int width, int height) {
        // The view reports the decoded size; it is stored where CameraDetailsFragment.refresh
        // reads it, for example 1280 and 720, shown as "1280 x 720".
        if (camera != null && camera.imageParams != null) {
            camera.imageParams.width = width;
            camera.imageParams.height = height;
        }
        updateLayout();
    }

    /**
     * Runs for every change to the camera list, while the activity is registered as a listener.
     */
    @Override
    public void onCamerasChanged(IpCamera[] newCameras) {
        if (camera != null) {
            // Look the camera up again, because the camera list may hold new objects.
            camera = IpCameraRecorderApp.findCameraById(camera.cameraId);
        }
        // After the lookup, a removed camera leaves camera null and this step is skipped.
        // Otherwise the motion region stored in the camera's motion config is pushed to the view,
        // so region edits made elsewhere show here.
        if (camera != null) {
            MotionRoi motionRoi = IpCameraRecorderApp.getMotionConfig(camera.cameraId).motionRoi;
            cameraView.setMotionRoi(motionRoi);
        }
    }

    /**
     * Stores the flag even when there is no camera. Grid visibility is computed only at call time:
     * motion on with a nonzero error code hides the grid until the next call.
     */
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
        // Called once from onCreate and then from the 100 ms loop; it does nothing while no camera
        // is known.
        if (camera == null) {
            return;
        }
        // A null result leaves the old params, the view and the panel unchanged for this pass.
        ImageParams imageParams = IpCameraRecorderApp.getImageParams(camera.cameraId, 0);
        if (imageParams != null) {
            // When the connection data has changed, the camera is fetched again by id. Its RTSP
            // URL, user and password are copied only if exactly one camera comes back; 0, several
            // or a null array leave the fields alone.
            if (imageParams.connectionDataUpdated) {
                IpCamera[] cameraSet = IpCameraRecorderApp.getCameraSet(1, 0, camera.cameraId);
                IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity",
                        "[NOVAVIEW core] showCameraParams update (" + camera.cameraId + ") length: "
                                + (cameraSet == null ? -1 : cameraSet.length));
                if (cameraSet != null && cameraSet.length == 1) {
                    camera.rtspUrl = cameraSet[0].rtspUrl;
                    camera.user = cameraSet[0].user;
                    camera.password = cameraSet[0].password;
                }
            }
            // The new object replaces the old one, so every reader through camera.imageParams sees
            // the latest values: panel refresh, onImageClick, setMotionMode and updateLayout.
            camera.imageParams = imageParams;
            cameraView.updateFromParams(imageParams, false);
            // Null while the internal settings panel is shown, or before a restored panel has set
            // itself again.
            if (cameraParamsFragment != null) {
                cameraParamsFragment.refresh();
            }
        }
    }

    /**
     * Shared value for the defaultMode constants of the status, recording and connection panels.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Camera details panel: name, enable switch and status.
     */
    public static class CameraDetailsFragment extends Fragment
            implements Refreshable, CamerasListener {
        public static final int defaultMode = DEFAULT_VALUE;

        /**
         * Set in onViewCreated from the "cameraId" argument and looked up again in
         * onCamerasChanged; null until then.
         */
        public IpCamera camera;

        /**
         * The view fields below are all found in onViewCreated and are null before it runs.
         */
        public EditText nameEditText;
        public Switch enabledSwitch;
        public Button setUpButton;
        public TextView statusTextView;
        public TextView imageTextView;
        public TextView fpsTextView;
        public TextView bitrateTextView;
        public TextView hubNameTextView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState
        ) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_camera_details, container, false);
        }

        @Override
        public void refresh() {
            // camera is still null before onViewCreated, so a refresh from the activity loop
            // before the views exist does nothing.
            if (this.camera != null) {
                statusTextView.setText(ErrorMessages.getConnectionStateText(getContext(), this.camera.imageParams.connectionState));
                // Width and height both 0 mean no image size is known yet, which shows an empty
                // field; 640 and 480 show "640 x 480".
                if (camera.imageParams.width == 0 && camera.imageParams.height == 0) {
                    imageTextView.setText("");
                } else {
                    imageTextView.setText(camera.imageParams.width + " x " + camera.imageParams.height);
                }
                if (camera.enabled) {
                    // Rates from 0.1 up to below 2 keep one decimal, so 0.5 shows "0.5". Other
                    // rates are rounded to whole numbers, so 12.4 shows "12" and 0.05 shows "0".
                    // Locale.US keeps the decimal point a dot.
                    fpsTextView.setText(String.format(Locale.US,
                            (camera.imageParams.fps >= 0.1 && camera.imageParams.fps < 2.) ? "%.1f" : "%.0f", camera.imageParams.fps));
                    // Integer rate with unit, for example 512 becomes "512 kb/s"; a disabled
                    // camera shows blank fps and bitrate fields.
                    bitrateTextView.setText(Integer.toString(camera.imageParams.receiveStreamRate) + " kb/s");
                } else {
                    fpsTextView.setText("");
                    bitrateTextView.setText("");
                }
                hubNameTextView.setText(camera.imageParams.hubName);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This is intended to let CameraActivity refresh our settings whenever they change.
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                CameraActivity cameraActivity = (CameraActivity) activity;
                // The cast requires this fragment to be hosted by CameraActivity. Setting the
                // field here also restores periodic refresh after recreation, where onCreate does
                // not assign it.
                cameraActivity.cameraParamsFragment = this;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Registration lasts from attach to detach, so onCamerasChanged only arrives while the
            // fragment has an activity.
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onViewCreated( @NonNull View view, Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            // The id comes from the arguments bundle that CameraActivity builds before adding this
            // fragment.
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            nameEditText = getView().findViewById(R.id.cameraNameEditText);
            // The field shows the display name from getCameraName, while the rename dialog below
            // edits the raw camera.name.
            nameEditText.setText(camera.getCameraName(getContext()));
            nameEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    // Set Alert Title
                    builder.setTitle(getString(R.string.camera_name_title));

                    EditText text = new EditText(getContext());
                    // The dialog starts from the stored name, which may differ from the display
                    // name shown in the field.
                    text.setText(camera.name);
                    builder.setView(text);

                    // Set OK Button
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog can outlive the fragment's attachment; without an
                            // activity the rename is dropped and nothing is saved.
                            if (getActivity() == null) {
                                return;
                            }
                            CameraDetailsFragment.this.camera.name = text.getText().toString();
                            CameraDetailsFragment.this.nameEditText.setText(camera.name);
                            // Persists the new name, then updates the activity title to the same
                            // display name as the field.
                            IpCameraRecorderApp.setCameraName(camera.cameraId, camera.name);
                            ((AppBaseActivity)getActivity()).getSupportActionBar().setTitle(
                                    CameraDetailsFragment.this.camera.getCameraName(getContext()));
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

            enabledSwitch = getView().findViewById(R.id.cameraEnabledSwitch);
            // The state is set before the listener is attached, so showing the stored value does
            // not call enable again.
            enabledSwitch.setChecked(camera.enabled);
            enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The shared camera object is updated first, then the setting is persisted.
                    camera.enabled = isChecked;
                    IpCameraRecorderApp.enable(camera.cameraId, isChecked);
                    // For the device's own internal camera, enabling opens it through
                    // CameraController with the stored id, resolution and rotation, and disabling
                    // releases it.
                    if (camera.isOwnInternalCamera()) {
                        if (camera.enabled) {
                            CameraController.openCamera(camera.cameraId, camera.internalCameraId,
                                    camera.getInternalCameraResolutionId(), camera.internalCameraRotation);
                        } else {
                            CameraController.cameraManager
                                    .releaseCamera(camera.cameraId);
                        }
                    }
                }
            });

            boolean isOwnInternalCamera = camera.isOwnInternalCamera();
            TextView hubTextView = getView().findViewById(R.id.hubTextView);
            hubTextView.setText(camera.imageParams.hubName);
            TableRow hubTableRow = getView().findViewById(R.id.hubTableRow);
            // The hub row is shown only for type 4 cameras that are not this device's own internal
            // camera.
            hubTableRow.setVisibility((!isOwnInternalCamera &&
                    camera.cameraType == 4
            ) ? View.VISIBLE : View.GONE);

            setUpButton = getView().findViewById(R.id.setUpCameraViewerButton);
            // Only type 4 cameras get the set-up button. Its label depends on whether the camera
            // is this device's own internal camera.
            setUpButton.setVisibility(
                    camera.cameraType == 4 ?
                            View.VISIBLE : View.GONE
            );
            setUpButton.setText(getString(isOwnInternalCamera ?
                    R.string.set_up_this_phone_as_viewer :
                    R.string.set_up_this_phone_as_camera));
            setUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the own internal camera the hub is cleared with an empty id. Otherwise
                    // this device becomes the camera's hub; a device role of 2 is first changed to
                    // 3 with runInBackground on and saved, and other roles are left as they are.
                    if (camera.isOwnInternalCamera()) {
                        IpCameraRecorderApp.setCameraHub(cameraId, "");
                    } else {
                        GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;
                        if (globalConfig.deviceRole == 2) {
                            globalConfig.deviceRole = 3;
                            globalConfig.runInBackground = true;
                            IpCameraRecorderApp.setGlobalConfig(globalConfig);
                        }
                        // cameraId is the value read from the arguments in onViewCreated, not a
                        // fresh lookup.
                        IpCameraRecorderApp.setCameraHub(cameraId, IpCameraRecorderApp.deviceId);
                    }
                    // The progress dialog is closed by IpCameraRecorderApp.dismissProgressDialog,
                    // which CameraActivity calls in onDestroy.
                    IpCameraRecorderApp.showCancellableProgressDialog(getActivity(), "", false, null);
                }
            });

            // These are the views that refresh writes to, so refresh only has targets after this
            // point.
            statusTextView = getView().findViewById(R.id.statusTextView);
            imageTextView = getView().findViewById(R.id.imageTextView);
            fpsTextView = getView().findViewById(R.id.fpsTextView);
            bitrateTextView = getView().findViewById(R.id.bitrateTextView);
            hubNameTextView = getView().findViewById(R.id.hubNameTextView);

            // The own internal camera hides the bitrate row; refresh still writes to the hidden
            // view.
            if (isOwnInternalCamera) {
                getView().findViewById(R.id.bitrateTableRow).setVisibility(View.GONE);
            }

            // With the flag off, four detail rows are hidden while refresh keeps writing text into
            // them.
            if (!FeatureFlags.enabled) {
                getView().findViewById(R.id.statusTableRow).setVisibility(View.GONE);
                getView().findViewById(R.id.imageTableRow).setVisibility(View.GONE);
                getView().findViewById(R.id.bitrateTableRow).setVisibility(View.GONE);
                getView().findViewById(R.id.fpsTableRow).setVisibility(View.GONE);
            }
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            // A camera that is no longer in the list leaves this.camera null, and the next step
            // and refresh then do nothing.
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            if (this.camera != null) {
                nameEditText.setText(this.camera.getCameraName(getContext()));
                // Here setChecked runs with the listener from onViewCreated attached, so a changed
                // enabled value reaches that listener's calls.
                enabledSwitch.setChecked(this.camera.enabled);
            }
        }
    }

    /**
     * Maps two stored flags, recording and motion enable, onto one three-way recording mode list,
     * plus sensitivity and notification preferences.
     */
    public static class RecordingSettingsFragment extends PreferenceFragmentCompat
            implements CameraActivity.Refreshable, CamerasListener {
        public static final int defaultMode = DEFAULT_VALUE;

        public IpCamera camera;
        /**
         * -1 until onCreatePreferences reads the "cameraId" argument.
         */
        public int cameraId = -1;
        public ListPreference recordingModeList;
        public SeekBarPreference sensitivityBar;
        public SwitchPreference sendNotificationsSwitch;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The preferences must be inflated before the findPreference calls below can find
            // them.
            setPreferencesFromResource(R.xml.camera_recording_preferences, rootKey);
            this.cameraId = getArguments().getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(this.cameraId);
            recordingModeList = (ListPreference) findPreference("recordingMode");
            sensitivityBar = (SeekBarPreference) findPreference("sensitivity");
            sendNotificationsSwitch = (SwitchPreference) findPreference("sendNotifications");

            RecordingConfig recordingConfig = IpCameraRecorderApp.getRecordingConfig(this.cameraId);
            MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(this.cameraId);
            // If either config is missing, the preferences keep their XML defaults and get no
            // listeners.
            if (recordingConfig != null && motionConfig != null) {
                // Worked cases: recording off with motion on gives 2; recording on gives 3
                // whatever motion is; both off gives 1.
                int mode = 1; // manual
                if (!recordingConfig.enable && motionConfig.enable) {
                    mode = 2; // motion record
                }
                if (recordingConfig.enable && !motionConfig.enable) {
                    mode = 3; // continuous record
                }
                if (recordingConfig.enable && motionConfig.enable) {
                    mode = 3; // continuous record
                }
                // The value is the mode number as a string, which is what the list's entry values
                // are compared with.
                recordingModeList.setValue(Integer.toString(mode));

                sensitivityBar.setValue(motionConfig.sensitivity);
                sendNotificationsSwitch.setChecked(recordingConfig.sendNotifications);
                // Sensitivity and notifications are editable only while motion detection is on.
                sensitivityBar.setEnabled(motionConfig.enable);
                sendNotificationsSwitch.setEnabled(motionConfig.enable);

                // The cast requires this fragment to be hosted by CameraActivity; the grid follows
                // the stored motion flag.
                CameraActivity cameraActivity = (CameraActivity)getActivity();
                cameraActivity.setMotionMode(motionConfig.enable);

                // The listener captures the two config objects fetched above and changes them in
                // place on each selection.
                recordingModeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        androidx.fragment.app.FragmentActivity activity = getActivity();
                        if (activity == null) {
                            // Returning false rejects the change, so the list keeps its old value
                            // when the fragment is detached.
                            return false;
                        }
                        if (!IpCameraRecorderApp.getAppSettings().enablePremiumFeatures()) {
                            boolean localRecording = IpCameraRecorderApp.getAppSettings().localRecording;
                        }
                        // The list's entry values are numeric strings, for example "2".
                        int newMode = Integer.parseInt((String) newValue);
                        // Each mode turns on at most one flag. Choosing 3 turns motion off, so a
                        // stored both-on state becomes recording only once a mode is chosen here.
                        if (newMode == 1) {
                            recordingConfig.enable = false;
                            motionConfig.enable = false;
                        } else if (newMode == 2) {
                            recordingConfig.enable = false;
                            motionConfig.enable = true;
                        } else if (newMode == 3) {
                            recordingConfig.enable = true;
                            motionConfig.enable = false;
                        }
                        // Both configs are saved on every mode change, even if only one flag
                        // moved.
                        IpCameraRecorderApp.setRecordingConfig(RecordingSettingsFragment.this.cameraId, recordingConfig);
                        IpCameraRecorderApp.setMotionConfig(RecordingSettingsFragment.this.cameraId, motionConfig);
                        // Re-enables or disables the dependent preferences and the grid to match
                        // the new motion flag.
                        sensitivityBar.setEnabled(motionConfig.enable);
                        sendNotificationsSwitch.setEnabled(motionConfig.enable);
                        ((CameraActivity) activity).setMotionMode(motionConfig.enable);
                        // true lets the ListPreference store and show the new value.
                        return true;
                    }
                });
                sensitivityBar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Fetches the motion config again instead of using the captured one, then
                        // saves it with only the sensitivity changed.
                        MotionConfig config = IpCameraRecorderApp.getMotionConfig(RecordingSettingsFragment.this.cameraId);
                        config.sensitivity = (Integer) newValue;
                        IpCameraRecorderApp.setMotionConfig(RecordingSettingsFragment.this.cameraId, config);
                        return true;
                    }
                });
                sendNotificationsSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Changes the captured recording config in place and saves it.
                        recordingConfig.sendNotifications = (Boolean) newValue;
                        IpCameraRecorderApp.setRecordingConfig(RecordingSettingsFragment.this.cameraId, recordingConfig);
                        return true;
                    }
                });
            }
            refresh();
        }

        @Override
        public void onAttach(Context context) {
            // Registration lasts from attach to detach, paired with the deferred removal in
            // onDetach.
            super.onAttach(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void refresh() {
            Context context = getContext();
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
            // The cast to CameraActivity below needs an attached activity; calls that arrive after
            // detach are ignored.
            if (getActivity() == null) {
                return;
            }
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            // Uses the same mode rules as onCreatePreferences. Values set in code do not invoke
            // the change listeners, so this only redraws and saves nothing.
            RecordingConfig recordingConfig = IpCameraRecorderApp.getRecordingConfig(this.cameraId);
            MotionConfig motionConfig = IpCameraRecorderApp.getMotionConfig(this.cameraId);
            if (recordingConfig != null && motionConfig != null) {
                int mode = 1; // manual
                if (!recordingConfig.enable && motionConfig.enable) {
                    mode = 2; // motion record
                }
                if (recordingConfig.enable && !motionConfig.enable) {
                    mode = 3; // continuous record
                }
                if (recordingConfig.enable && motionConfig.enable) {
                    mode = 3; // continuous record
                }
                recordingModeList.setValue(Integer.toString(mode));

                sensitivityBar.setValue(motionConfig.sensitivity);
                sendNotificationsSwitch.setChecked(recordingConfig.sendNotifications);
                sensitivityBar.setEnabled(motionConfig.enable);

                // Keeps the grid in step with a motion flag that may have been changed elsewhere.
                CameraActivity cameraActivity = (CameraActivity)getActivity();
                cameraActivity.setMotionMode(motionConfig.enable);
            }
        }
    }

    /**
     * Connection panel: connection state and IP text, plus a nested settings fragment chosen by
     * camera type.
     */
    public static class ConnectionStatusFragment extends Fragment
            implements Refreshable, CamerasListener {
        public static final int defaultMode = DEFAULT_VALUE;

        public IpCamera camera;

        public TextView statusTextView;
        public TextView ipTextView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                       ViewGroup container,
                       Bundle savedInstanceState
        ) {
            // attachToRoot is false; the fragment manager attaches the view.
            return inflater.inflate(R.layout.fragment_camera_connection_status, container, false);
        }

        @Override
        public void refresh() {
            // Null before onViewCreated, so refresh calls from the activity loop that come early
            // do nothing.
            if (this.camera != null) {
                statusTextView.setText(ErrorMessages.getConnectionStateText(getContext(), this.camera.imageParams.connectionState));
                ipTextView.setText(camera.imageParams.ipAddress);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This is intended to let CameraActivity refresh our settings whenever they change.
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                CameraActivity cameraActivity = (CameraActivity)activity;
                // Also restores periodic refresh after recreation, when onCreate does not assign
                // the field.
                cameraActivity.cameraParamsFragment = this;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            int cameraId = bundle.getInt("cameraId");
            // The camera is read from the arguments; the switch below uses its type.
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);
            statusTextView = getView().findViewById(R.id.statusTextView);
            ipTextView = getView().findViewById(R.id.ipTextView);

            int mode;
            Fragment cameraParamsFragment = null;
            // Type 4 gets the internal settings panel, 5 the P2P panel, 3 the RTSP panel and 2 the
            // host panel, each in mode 2. Type 1 gets the UUID panel, which takes no mode. Any
            // other type gets no nested panel.
            switch (this.camera.cameraType) {
                case 4:
                    cameraParamsFragment = InternalCameraSettingsFragment.newInstance(2, this.camera.cameraId);
                    break;
                case 5:
                    mode = 2;
                    Bundle p2pArgs = new Bundle();
                    p2pArgs.putInt("mode", mode);
                    p2pArgs.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new P2pConnectionFragment();
                    cameraParamsFragment.setArguments(p2pArgs);
                    break;
                case 3:
                    mode = 2;
                    Bundle rtspArgs = new Bundle();
                    rtspArgs.putInt("mode", mode);
                    rtspArgs.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new RtspConnectionFragment();
                    cameraParamsFragment.setArguments(rtspArgs);
                    break;
                case 2:
                    mode = 2;
                    Bundle hostArgs = new Bundle();
                    hostArgs.putInt("mode", mode);
                    hostArgs.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new HostConnectionFragment();
                    cameraParamsFragment.setArguments(hostArgs);
                    break;
                case 1:
                    Bundle uuidArgs = new Bundle();
                    uuidArgs.putInt("cameraId", this.camera.cameraId);
                    cameraParamsFragment = new UuidConnectionFragment();
                    cameraParamsFragment.setArguments(uuidArgs);
                    break;
            }
            if (cameraParamsFragment != null) {
                // The child fragment manager keeps the nested panel inside this fragment's view,
                // so it is removed along with this panel when the bottom navigation replaces it.
                androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
                androidx.fragment.app.FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.camera_connection_settings_frame_layout, cameraParamsFragment, null);
                ft.commit();
            }
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            // Only the reference is updated; the text views change on the next refresh from the
            // activity loop.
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
            CamerasListener {
        public IpCamera camera;
        /**
         * Its summary shows the user and a masked password; a click opens the credentials dialog.
         */
        public Preference userPasswordPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The preferences must be inflated before the user_password preference can be found.
            setPreferencesFromResource(R.xml.camera_connection_uuid_preferences, rootKey);
            Bundle bundle = getArguments();
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            userPasswordPreference = findPreference("user_password");
            // For example, user "admin" with password "abc" shows as "admin, ***".
            CredentialsHelper.setCredentialSummary(userPasswordPreference,
                    this.camera.user, this.camera.password);

            userPasswordPreference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The dialog saves the credentials and updates this preference's
                            // summary itself.
                            CredentialsHelper.showCredentialsDialog(getContext(), camera, preference);
                            return true;
                        }
                    });
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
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
            implements Preference.OnPreferenceChangeListener, CamerasListener {
        /**
         * Mode 2 loads this camera's host, port and credentials and saves edits. Mode 1 fills
         * fixed defaults, and this fragment saves nothing in that mode.
         */
        public int mode;
        public IpCamera camera;

        public EditTextPreference hostPreference;
        public EditTextPreference portPreference;
        public EditTextPreference userPreference;
        public EditTextPreference passwordPreference;
        public Preference userPasswordPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_connection_host_preferences, rootKey);
            Bundle bundle = getArguments();
            this.mode = bundle.getInt("mode");
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            hostPreference = (EditTextPreference)findPreference("host");
            portPreference = (EditTextPreference)findPreference("port");
            userPreference = (EditTextPreference)findPreference("user");
            passwordPreference = (EditTextPreference)findPreference("password");
            userPasswordPreference = findPreference("user_password");

            // Gives the port field a number keyboard each time its edit dialog binds.
            portPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            // This fragment itself handles host and port changes, in onPreferenceChange below.
            if (this.mode == 2) {
                // Keep existing value
                hostPreference.setText(this.camera.host);
                portPreference.setText(Integer.toString(this.camera.port));
                // User and password are edited with the credentials dialog
                userPreference.setVisible(false);
                passwordPreference.setVisible(false);
                hostPreference.setOnPreferenceChangeListener(this);
                portPreference.setOnPreferenceChangeListener(this);
            }

            // In mode 2 credentials are edited only through the combined user_password preference
            // and its dialog.
            if (this.mode == 2) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
                userPasswordPreference.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                CredentialsHelper.showCredentialsDialog(getContext(), camera, preference);
                                return true;
                            }
                        });
            } else if (this.mode == 1) {
                // In mode 1 the separate password field is masked while typing and summarised with
                // one star per character, so "admin" shows "*****" and an empty text shows the
                // not-set string.
                passwordPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                });
                passwordPreference.setSummaryProvider(
                        new Preference.SummaryProvider() {
                            @Override
                            public CharSequence provideSummary(Preference preference) {
                                String password = ((EditTextPreference) preference).getText();
                                if (TextUtils.isEmpty(password)) {
                                    return getString(R.string.pref_summary_not_set);
                                } else {
                                    StringBuilder starStr = new StringBuilder();
                                    for (int i = 0; i < password.length(); i++) {
                                        starStr.append("*");
                                    }
                                    return starStr.toString();
                                }
                            }
                        });
                // Defaults for a new entry: empty host, port 80, user and password "admin".
                hostPreference.setText("");
                portPreference.setText("80");
                userPreference.setText("admin");
                passwordPreference.setText("admin");
                // An empty port is rejected: returning false keeps the previous text.
                portPreference.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                String port = (String) newValue;
                                return !port.isEmpty();
                            }
                        });
                // In mode 1 the separate user and password fields are used instead of the combined
                // one.
                userPasswordPreference.setVisible(false);
            }
        }

        /**
         * Receives only host and port changes in mode 2. Port "8080" becomes 8080; an empty port
         * returns false before anything is saved.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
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
            // Host and port are saved together, so a change to either one writes both current
            // values.
            IpCameraRecorderApp.setCameraHost(this.camera.cameraId, this.camera.host, this.camera.port);
            return true; // update the changed Preference
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Paired with the deferred removal in onDetach.
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            // Reloads host, port and credential summary from the looked-up camera, so changes made
            // elsewhere appear here.
            if (this.camera != null) {
                hostPreference.setText(this.camera.host);
                portPreference.setText(Integer.toString(this.camera.port));
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
            }
        }
    }


    /**
     * Additional "Connection" panel for RTSP camera.
     */
    public static class RtspConnectionFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, CamerasListener {
        /**
         * Mode 2 loads and saves this camera's RTSP URL. Mode 1 fills defaults and does not
         * install the URL change handler.
         */
        public int mode;
        public IpCamera camera;

        public EditTextPreference rtspUrlPreference;
        public EditTextPreference userPreference;
        public EditTextPreference passwordPreference;
        public Preference userPasswordPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_connection_rtsp_preferences, rootKey);
            Bundle bundle = getArguments();
            this.mode = bundle.getInt("mode");
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            rtspUrlPreference = (EditTextPreference)findPreference("rtspUrl");
            userPreference = (EditTextPreference)findPreference("user");
            passwordPreference = (EditTextPreference)findPreference("password");
            userPasswordPreference = findPreference("user_password");

            // Unlike the host panel, the password masking and star summary are set up in every
            // mode, even though mode 2 hides the field below.
            passwordPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            });
            passwordPreference.setSummaryProvider(
                    new Preference.SummaryProvider() {
                        @Override
                        public CharSequence provideSummary(Preference preference) {
                            String password = ((EditTextPreference) preference).getText();
                            if (TextUtils.isEmpty(password)) {
                                return getString(R.string.pref_summary_not_set);
                            } else {
                                StringBuilder starStr = new StringBuilder();
                                for (int i = 0; i < password.length(); i++) {
                                    starStr.append("*");
                                }
                                return starStr.toString();
                            }
                        }
                    });

            // In mode 2 only the URL is edited in place; credentials go through the combined
            // preference and its dialog.
            if (this.mode == 2) {
                // Keep existing value
                rtspUrlPreference.setText(this.camera.rtspUrl);
                // User and password are edited with the credentials dialog
                userPreference.setVisible(false);
                passwordPreference.setVisible(false);
                rtspUrlPreference.setOnPreferenceChangeListener(this);
            } else if (this.mode == 1) {
                // Defaults for a new entry: empty URL, user and password "admin".
                rtspUrlPreference.setText("");
                userPreference.setText("admin");
                passwordPreference.setText("admin");
            }
            if (this.mode == 2) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
                userPasswordPreference.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                CredentialsHelper.showCredentialsDialog(getContext(), camera, preference);
                                return true;
                            }
                        });
            } else if (this.mode == 1) {
                userPasswordPreference.setVisible(false);
            }
        }

        /**
         * Only the "rtspUrl" key changes a field. The URL is saved on every call, with whatever
         * value the camera object holds.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
                case "rtspUrl":
                    this.camera.rtspUrl = (String) newValue;
                    break;
            }
            IpCameraRecorderApp.setCameraRtsp(this.camera.cameraId, this.camera.rtspUrl);
            // true lets the EditTextPreference store and show the new text.
            return true; // update the changed Preference
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Paired with the deferred removal in onDetach.
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            if (this.camera != null) {
                // Reloads the URL and credential summary after the camera list changes.
                rtspUrlPreference.setText(this.camera.rtspUrl);
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
            }
        }
    }

    /**
     * Additional "Connection" panel for P2P camera.
     */
    public static class P2pConnectionFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, CamerasListener {
        /**
         * Mode 2 loads this camera's P2P device id and credentials. Mode 1 fills defaults, masks
         * the password and only checks that the id is not empty.
         */
        public int mode;
        public IpCamera camera;

        public EditTextPreference p2pDeviceIdPreference;
        public EditTextPreference userPreference;
        public EditTextPreference passwordPreference;
        public Preference userPasswordPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_connection_p2p_preferences, rootKey);
            Bundle bundle = getArguments();
            this.mode = bundle.getInt("mode");
            int cameraId = bundle.getInt("cameraId");
            this.camera = IpCameraRecorderApp.findCameraById(cameraId);

            p2pDeviceIdPreference = (EditTextPreference)findPreference("p2p_device_id");
            userPreference = (EditTextPreference)findPreference("user");
            passwordPreference = (EditTextPreference)findPreference("password");
            userPasswordPreference = findPreference("user_password");

            // The device id field gets a number keyboard, matching the Integer.parseInt in
            // onPreferenceChange.
            p2pDeviceIdPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });

            if (this.mode == 2) {
                // Keep existing value
                p2pDeviceIdPreference.setText(Integer.toString(this.camera.p2pDeviceId));
                // User and password are edited with the credentials dialog
                userPreference.setVisible(false);
                passwordPreference.setVisible(false);
                // Device id edits in mode 2 go to onPreferenceChange below.
                p2pDeviceIdPreference.setOnPreferenceChangeListener(this);
            }

            if (this.mode == 2) {
                CredentialsHelper.setCredentialSummary(userPasswordPreference,
                        this.camera.user, this.camera.password);
                userPasswordPreference.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                CredentialsHelper.showCredentialsDialog(getContext(), camera, preference);
                                return true;
                            }
                        });
            } else if (this.mode == 1) {
                passwordPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(EditText editText) {
                        editText.setInputType(
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                });
                passwordPreference.setSummaryProvider(
                        new Preference.SummaryProvider() {
                            @Override
                            public CharSequence provideSummary(Preference preference) {
                                String password = ((EditTextPreference) preference).getText();
                                if (TextUtils.isEmpty(password)) {
                                    return getString(R.string.pref_summary_not_set);
                                } else {
                                    StringBuilder starStr = new StringBuilder();
                                    for (int i = 0; i < password.length(); i++) {
                                        starStr.append("*");
                                    }
                                    return starStr.toString();
                                }
                            }
                        });

                // Defaults for a new entry: empty device id and password, user "admin".
                p2pDeviceIdPreference.setText("");
                userPreference.setText("admin");
                passwordPreference.setText("");
                // Returning false for an empty id keeps the previous text.
                p2pDeviceIdPreference.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                String devId = (String) newValue;
                                return !devId.isEmpty();
                            }
                        });
                userPasswordPreference.setVisible(false);
            }
        }

        /**
         * A non-empty id such as "12345" is stored as the int 12345 on the shared camera object;
         * an empty id returns false and the preference keeps its old text.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
                case "p2p_device_id":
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
        public void onAttach(Context context) {
            super.onAttach(context);
            // Paired with the deferred removal in onDetach.
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera != null) {
                // Look the camera up again, because the camera list may hold new objects.
                this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            }

            // Only the credential summary is reloaded here; the device id text is left as it is.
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
            implements Preference.OnPreferenceChangeListener, CamerasListener {
        /**
         * Type used only as the listener field's type. A non-null listener is cast to
         * AddInternalCameraActivity when the preview must follow a change.
         */
        public interface InternalCameraListener {
        }

        public IpCamera camera;
        public InternalCameraListener listener;
        /**
         * Mode 2 reads and saves this camera's settings. In other modes only a set listener's
         * preview is updated.
         */
        public int mode;
        /**
         * When true before onCreatePreferences runs, the auto-rotation and rotate preferences are
         * hidden.
         */
        public boolean disableRotation = false;

        // XML elements
        public ListPreference internalCameraIdList;
        public ListPreference resolutionList;
        public SwitchPreference autoRotationSwitch;
        public Preference rotatePreference;

        /**
         * Passes mode and camera id through the arguments bundle, which onCreatePreferences reads
         * back.
         */
        public static InternalCameraSettingsFragment newInstance(int mode, int cameraId) {
            Bundle args = new Bundle();
            args.putInt("mode", mode);
            args.putInt("cameraId", cameraId);
            InternalCameraSettingsFragment fragment = new InternalCameraSettingsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.camera_settings_internal_preferences, rootKey);
            Bundle args = getArguments();
            this.mode = args.getInt("mode");
            // A missing camera leaves this.camera null; in mode 2 the code below reads its fields.
            this.camera = IpCameraRecorderApp.findCameraById(args.getInt("cameraId"));

            internalCameraIdList = (ListPreference)findPreference("internal_camera_id");
            resolutionList = (ListPreference)findPreference("resolution");
            autoRotationSwitch = (SwitchPreference)findPreference("auto_rotation");
            rotatePreference = findPreference("rotate");

            if (disableRotation) {
                autoRotationSwitch.setVisible(false);
                rotatePreference.setVisible(false);
            }
            // The resolution list stays hidden; fillResolutionList still fills its entries and
            // change listener.
            resolutionList.setVisible(false);

            // Fill camera ID list
            int defaultInternalCameraId = 1;
            // Mode 2 preselects the camera's stored internal id; other modes start at 1.
            int selectedInternalCameraId = mode == 2 ?
                    camera.internalCameraId : defaultInternalCameraId;

            // Offers ids 1 and 2, labelled with CameraController's facing names; the entry values
            // are "1" and "2".
            final int[] availableCameraIds = new int[] {1, 2};
            String[] internalCameraOptions = new String[availableCameraIds.length];
            String[] internalCameraValues = new String[availableCameraIds.length];
            for (int i = 0; i < availableCameraIds.length; ++i) {
                int id = availableCameraIds[i];
                String name = CameraController.getCameraFacingName(id);
                internalCameraOptions[i] = name;
                internalCameraValues[i] = Integer.toString(id);
            }
            internalCameraIdList.setEntries(internalCameraOptions);
            internalCameraIdList.setEntryValues(internalCameraValues);
            internalCameraIdList.setValue(Integer.toString(selectedInternalCameraId));
            // Mode 2 releases the camera if it is this device's own, stores the new id, rebuilds
            // the resolution list for it and saves, which reopens the camera when it is own and
            // enabled.
            internalCameraIdList.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // internal camera ID values are stored in entryValues, they are numbers.
                            int cameraId = Integer.parseInt((String) newValue);
                            if (mode == 2) {
                                if (camera.isOwnInternalCamera()) {
                                    CameraController.cameraManager
                                            .releaseCamera(camera.cameraId);
                                }
                                camera.internalCameraId = cameraId;
                                fillResolutionList(cameraId);
                                applyCameraSettings();
                            }
                            // Update the preview screen in the parent activity
                            if (listener != null) {
                                // The preview is switched by releasing, setting the new id in the
                                // view model, opening the camera again and restarting the surface
                                // preview, in that order.
                                AddInternalCameraActivity activity = (AddInternalCameraActivity)listener;
                                activity.releaseCamera();
                                activity.viewModel.internalCameraId = cameraId;
                                activity.openCamera();
                                // Redraw the preview after the parameters are updated
                                activity.restartPreview(activity.surfaceView.getHolder());
                            }
                            return true;
                        }
                    });

            if (mode == 2) {
                // Only mode 2 has a camera whose resolutions are listed.
                fillResolutionList(selectedInternalCameraId);
            }

            // The switch is on when there is no camera or the stored rotation is -1.
            autoRotationSwitch.setChecked(this.camera == null
                    || this.camera.internalCameraRotation == -1);
            autoRotationSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (mode == 2) {
                        // On stores -1. Off stores the rotation CameraController reports for the
                        // selected internal camera id.
                        camera.internalCameraRotation = ((boolean)o) ? -1 :
                                CameraController.getCameraRotation(camera.internalCameraId);
                        applyCameraSettings();
                    }
                    return true;
                }
            });
            rotatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (mode == 2) {
                        // Steps the rotation through 0 to 3 and back, for example 3 becomes 0; a
                        // stored -1 becomes 0.
                        camera.internalCameraRotation = (camera.internalCameraRotation + 1) % 4;
                        applyCameraSettings();
                    }
                    return true;
                }
            });
        }

        /**
         * In mode 2 it saves width, height, rotation and internal id, then reopens this device's
         * own enabled camera with them. In every mode it ends with a camera list refresh, which
         * reaches the registered listeners' onCamerasChanged.
         */
        public boolean applyCameraSettings() {
            // Camera parameters are stored only when editing an existing camera.
            if (mode == 2) {
                IpCameraRecorderApp.setCameraInternal(camera.cameraId,
                        camera.internalCameraWidth, camera.internalCameraHeight,
                        5, camera.internalCameraRotation,
                        camera.internalCameraId);
                // The camera was released to change its settings: run it again with the new ones
                if (camera.isOwnInternalCamera() && camera.enabled) {
                    CameraController.openCamera(camera.cameraId, camera.internalCameraId,
                            camera.getInternalCameraResolutionId(), camera.internalCameraRotation);
                }
            }
            // Runs in every mode, so listeners reload even when nothing was saved.
            IpCameraRecorderApp.refreshCameraList();
            return true; // update the changed Preference
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
                case "internal_camera_id":
                    break;
            }
            // Accepts every change without touching settings; the actual handlers are the
            // anonymous listeners above.
            return true; // update the changed Preference
        }

        /**
         * Builds the resolution entries for one internal camera id and installs the change
         * listener, which is replaced on each call.
         */
        public void fillResolutionList(int selectedCameraId) {
            IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "selectedInternalCameraId: " + selectedCameraId);
            boolean isOwnInternalCamera = camera.isOwnInternalCamera();
            CameraController.CameraDetails details = null;
            // Only this device's own internal camera has details from CameraController; any other
            // camera falls through to a fixed three-entry list.
            if (isOwnInternalCamera) {
                details = CameraController.getCameraDetails(selectedCameraId);
            }
            if (details != null) {
                ArrayList<String> resolutionOptions = new ArrayList<>();
                ArrayList<String> resolutionValues = new ArrayList<>();
                int selectedIndex = -1;

                // The first entry is labelled with the automatic resolution's text in brackets, or
                // "Auto ()" when that lookup returns null. Its value is "0".
                CameraController.Resolution autoResolution = details.getResolution(
                        camera.getInternalCameraAutoResolutionId());
                resolutionOptions.add(
                        "Auto (" + (autoResolution != null ? autoResolution.toString() : "") + ")");
                resolutionValues.add(Integer.toString(0));
                // internalCameraWidth is used as the resolution id; the listener below stores the
                // id in it, and 0 selects Auto.
                if (camera.internalCameraWidth == 0) selectedIndex = 0; // AUTO
                // The large resolution gets value "2" and the default resolution "1". With both
                // present and id 1 the entries are Auto, large, default, and index 2 is selected.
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
                    resolutionList.setEntries(resolutionOptionsArray);
                    resolutionList.setEntryValues(resolutionValuesArray);
                    // With no match, index -1, no value is set and the list keeps what it had.
                    if (selectedIndex != -1) {
                        resolutionList.setValueIndex(selectedIndex);
                        resolutionList.setValue(resolutionValuesArray[selectedIndex].toString());
                        IpCameraRecorderApp.log(Log.DEBUG, "CameraActivity", "fillCameraResolutionList: " +
                                resolutionOptionsArray[selectedIndex]);
                    }
                }
            } else {
                // Without details the list offers Auto, Low and High with values "0", "1" and "2".
                CharSequence[] resolutionOptionsArray = new CharSequence[3];
                resolutionOptionsArray[0] = "Auto";
                resolutionOptionsArray[1] = "Low";
                resolutionOptionsArray[2] = "High";
                CharSequence[] resolutionValuesArray = new CharSequence[3];
                resolutionValuesArray[0] = Integer.toString(0);
                resolutionValuesArray[1] = Integer.toString(1);
                resolutionValuesArray[2] = Integer.toString(2);
                resolutionList.setEntries(resolutionOptionsArray);
                resolutionList.setEntryValues(resolutionValuesArray);
                // Selects the entry whose value equals the stored width as a string; for example 2
                // selects High.
                resolutionList.setValue(Integer.toString(this.camera.internalCameraWidth));
            }
            resolutionList.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The new value is the resolution id; Integer.parseInt works because
                            // every entry value is a number string.
                            int newResolutionId = Integer.parseInt((String) newValue);
                            if (mode == 2) {
                                // isOwnInternalCamera was captured when the list was filled, not
                                // read again at change time.
                                if (isOwnInternalCamera) {
                                    CameraController.cameraManager
                                            .releaseCamera(camera.cameraId);
                                }
                                camera.internalCameraWidth = newResolutionId;
                                // The height is reset to 0 whenever a resolution id is chosen.
                                camera.internalCameraHeight = 0; // use default camera height
                                applyCameraSettings();
                            }
                            // Update the preview screen in the parent activity
                            if (listener != null) {
                                // Same release, update, reopen and restart order as the camera id
                                // listener, applied to the preview's width and height.
                                AddInternalCameraActivity activity = (AddInternalCameraActivity)listener;
                                activity.releaseCamera();
                                activity.viewModel.width = newResolutionId;
                                activity.viewModel.height = 0;
                                activity.openCamera();
                                // Redraw the preview after the parameters are updated
                                activity.restartPreview(activity.surfaceView.getHolder());
                            }
                            return true; // update the changed Preference
                        }
                    });
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            IpCameraRecorderApp.addCameraListener(this);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            IpCameraRecorderApp.removeCameraListenerLater(this);
        }

        /**
         * Reloads the id, the resolution entries and the auto-rotation state from the looked-up
         * camera. Values set in code do not invoke the change listeners, so nothing is saved again
         * here.
         */
        @Override
        public void onCamerasChanged(IpCamera[] newCameras) {
            if (this.camera == null) {
                return;
            }
            this.camera = IpCameraRecorderApp.findCameraById(this.camera.cameraId);
            if (this.camera == null) {
                return;
            }
            internalCameraIdList.setValue(Integer.toString(camera.internalCameraId));
            fillResolutionList(camera.internalCameraId);
            autoRotationSwitch.setChecked(camera.internalCameraRotation == -1);
        }
    }

    // Helpers

    public static class CredentialsHelper {
        /**
         * Builds "user, " followed by one star per password character or the not-set text; for
         * example "admin" and "abc" give "admin, ***".
         */
        public static void setCredentialSummary(Preference userPasswordPreference, String user, String password) {
            String s = user + ", ";
            Context context = userPasswordPreference.getContext();

            // isEmpty treats both null and "" as no password.
            if (TextUtils.isEmpty(password)) {
                s += context.getString(R.string.pref_summary_not_set);
            } else {
                StringBuilder starStr = new StringBuilder();
                for (int i = 0; i < password.length(); i++) {
                    starStr.append("*");
                }
                s += starStr.toString();
            }
            userPasswordPreference.setSummary(s);
        }

        // Shows a dialog for editing the camera user and password
        public static void showCredentialsDialog(Context context, IpCamera camera,
                                                 Preference preference) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The view is inflated without a parent because the dialog owns it through setView.
            View dialogView = inflater.inflate(R.layout.camera_credentials_dialog, null);
            final androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setView(dialogView);
            EditText userEdit = dialogView.findViewById(R.id.login_name);
            EditText passwordEdit = dialogView.findViewById(R.id.login_password);
            userEdit.setText(camera.user);
            passwordEdit.setText(camera.password);
            // Show the message
            builder.setTitle(context.getString(R.string.authentication_message_title));
            // Clicks outside and the back key do not close the dialog, so only OK or Cancel ends
            // it.
            builder.setCancelable(false);

            // Set up the buttons
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Writes the edits into the shared camera object, persists them, then
                    // refreshes the summary of the preference that opened the dialog.
                    camera.user = userEdit.getText().toString();
                    camera.password = passwordEdit.getText().toString();
                    IpCameraRecorderApp.setCredentials(camera.cameraId, camera.user, camera.password);
                    CredentialsHelper.setCredentialSummary(preference, camera.user, camera.password);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Cancel discards the edits; the camera and the summary are left unchanged.
                    dialog.cancel();
                }
            });

            // Show the alert
            builder.show();
        }
    }
}
