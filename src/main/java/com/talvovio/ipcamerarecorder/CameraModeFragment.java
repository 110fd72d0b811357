/*
 * Shows one camera's live view, chosen by the "CAMERA_ID" argument, and opens a fullscreen view or
 * the settings screen for that camera. onCreate reads the id and registers the result launcher;
 * onCreateView binds the CameraView to the id and to this fragment as listener, then schedules a
 * PreviewPollTask on the shared handler. A tap on the image opens the fullscreen activity only
 * while requestState is 0. The options menu offers the camera settings screen.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.talvovio.cameracloud.R;

public class CameraModeFragment extends Fragment implements CameraViewListener {
    public CameraView cameraView;
    public int cameraId;
    /**
     * Starts at -1, so image taps do nothing until requestState is set to 0.
     */
    public int requestState = -1;
    public final Handler handler = new Handler();

    public ActivityResultLauncher<Intent> fullscreenLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments cameraId keeps its default of 0.
            cameraId = args.getInt("CAMERA_ID");
        }

        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ActivityResultCallback<ActivityResult> callback = new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // The result code is not used
            }
        };

        // Register the fullscreen launcher; this has to happen before the fragment is created
        fullscreenLauncher = registerForActivityResult(contract,
                callback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removing items already in the menu leaves only this fragment's entries.
        menu.clear();
        menuInflater.inflate(R.menu.menu_camera_mode, menu);
    }

    @Override
    public void onImageClick() {
        // Only state 0 is handled; any other value, including the initial -1, ignores the tap.
        switch (requestState) {
            case 0:
                Intent intent = new Intent(getContext(), FullscreenCameraActivity.class);
                intent.putExtra("CAMERA_ID", cameraId);
                // The camera id travels to the fullscreen activity as an extra, with no launch
                // options.
                fullscreenLauncher.launch(intent, null);
                break;
        }
    }

    @Override
    public void onImageSizeChanged(int width, int height) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.bottom_nav_item_camera_mode);
        // Without this call the framework does not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_camera_mode, container, false);

        cameraView = view.findViewById(R.id.cameraView);
        cameraView.setImageType(0);
        cameraView.setCameraId(cameraId);
        cameraView.setCameraViewListener(this);
        // The first poll runs 100 ms after the view is built and gets this fragment to work on.
        handler.postDelayed(new PreviewPollTask(this), 100);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_camera_settings) {
            Intent i = new Intent(getContext(), CameraActivity.class);
            i.putExtra("CAMERA_ID", cameraId);
            startActivity(i);
            return true;
        }

        // Returning false lets other handlers process items this fragment does not own.
        return false;
    }
}
