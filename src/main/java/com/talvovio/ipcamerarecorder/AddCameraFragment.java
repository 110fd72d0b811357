/*
 * Shows the add-camera screen with three buttons. Searching for IP cameras and adding one both
 * open DiscoveredCameraListActivity through startDiscoveryMode, with modes 1 and 2, and then
 * finish the host activity. The internal-camera button opens a dialog with two choices: open
 * AddInternalCameraActivity for this phone, first switching deviceRole from 2 to 3 in the shared
 * global config, or open QRCodeActivity for another phone. The listeners are wired in
 * onActivityCreated, after the layout from onCreateView exists, so getView() is non-null there.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talvovio.cameracloud.R;

/**
 * Fragment providing the add camera options
 */
public class AddCameraFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_camera, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity is captured once so the listeners below can pass it to startDiscoveryMode,
        // which finishes it after starting discovery.
        final androidx.fragment.app.FragmentActivity activity = getActivity();

        Button searchIpCameraButton = getView().findViewById(R.id.searchIpCameraButton);
        // The host intent can hide the search button with this extra. A missing extra defaults to
        // false, so the button shows, and its click listener is attached below either way.
        if (activity.getIntent().getBooleanExtra("NO_UUID_SEARCH_BUTTON", false)) {
            searchIpCameraButton.setVisibility(View.GONE);
        }

        searchIpCameraButton.setOnClickListener(new SearchClickListener(this, activity));

        Button addIpCameraButton = getView().findViewById(R.id.addIpCameraButton);
        addIpCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes mode 2, where the search button passes 1 through SearchClickListener; the
                // value travels to DiscoveredCameraListActivity as ADD_CAMERA_MODE.
                startDiscoveryMode(AddCameraFragment.this, activity, 2);
            }
        });

        Button addInternalCameraButton = getView().findViewById(R.id.addInternalCameraButton);

        addInternalCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddCameraFragment.this.getActivity() == null) {
                    // Ignore click if fragment is no longer attached
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle(getString(R.string.add_internal_camera));
                builder.setPositiveButton(R.string.add_this_phone_camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (AddCameraFragment.this.getActivity() == null) {
                            // Ignore click if fragment is no longer attached
                            return;
                        }

                        GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;

                        // Only role 2 is changed: it becomes 3 with background running turned on,
                        // and the changed config is written back through setGlobalConfig. Any
                        // other role is left as it is.
                        if (globalConfig.deviceRole == 2) {
                            globalConfig.deviceRole = 3;
                            globalConfig.runInBackground = true;
                            IpCameraRecorderApp.setGlobalConfig(globalConfig);
                        }

                        Intent intent = new Intent(AddCameraFragment.this.getActivity(), AddInternalCameraActivity.class);
                        startActivity(intent);
                    }
                });

                builder.setNegativeButton(R.string.add_other_phone_camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(AddCameraFragment.this.getActivity(), QRCodeActivity.class);
                        intent.putExtra("QR_CODE_CONTExT", 1);
                        startActivity(intent);
                    }
                });

                // The dialog is created rather than shown straight from the builder, so the show
                // listener below can reach its buttons.
                final AlertDialog addCameraDialog = builder.create();

                // Disable adding this phone if it has no camera or already has its own internal camera
                Context context = getContext();
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                        || IpCameraRecorderApp.hasOwnInternalCamera(true)) {
                    addCameraDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // An AlertDialog's buttons exist only once it is shown, so the
                            // positive button is disabled in the show listener rather than right
                            // after create(). The other-phone option stays usable.
                            addCameraDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    });
                }

                addCameraDialog.show();
            }
        });
    }

    /**
     * Start device discovery process
     *
     * @param mode Add camera mode passed to {@code DiscoveredCameraListActivity}
     */
    public static void startDiscoveryMode(AddCameraFragment fragment, Activity activity, int mode) {
        // The activity is started from the fragment and then the host activity is finished, so
        // going back from discovery does not land on this screen.
        Intent intent = new Intent(activity, DiscoveredCameraListActivity.class);
        intent.putExtra("ADD_CAMERA_MODE", mode);
        fragment.startActivity(intent);
        activity.finish();
    }
}
