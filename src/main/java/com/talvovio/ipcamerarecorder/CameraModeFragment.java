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
import androidx.fragment.app.Fragment;

import com.talvovio.cameracloud.R;

import java.util.concurrent.atomic.AtomicReference;

import contract.StartActivityContract;

public class CameraModeFragment extends Fragment implements PlaybackListener {
    public CameraView cameraView;
    public int cameraId;
    public int requestState = -1;
    public final Handler handler = new Handler();

    public ActivityResultLauncher<Intent> fullscreenLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = k;
        if (args != null) {
            cameraId = args.getInt("CAMERA_ID");
        }

        StartActivityContract contract = new StartActivityContract();
        ActivityResultCallback callback = new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object result) {
                int resultCode = ((ActivityResult)result).c;
                // The result code is not used
            }
        };

        // Register the fullscreen launcher; this has to happen before the fragment is created
        androidx.fragment.app.n_2 registryProvider = new androidx.fragment.app.n_2(this);
        if (c > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        AtomicReference reference = new AtomicReference<>();
        androidx.fragment.app.o_2 registration = new androidx.fragment.app.o_2(this, registryProvider, reference, contract, callback);
        if (c >= 0) {
            registration.a();
        } else {
            a0.add(registration);
        }
        fullscreenLauncher = (ActivityResultLauncher<Intent>) (ActivityResultLauncher) new androidx.fragment.app.p_2(this,
                reference, contract);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_camera_mode, menu);
    }

    @Override
    public void onClosed() {
        switch (requestState) {
            case 0:
                Intent intent = new Intent(I(), FullscreenCameraActivity.class);
                intent.putExtra("CAMERA_ID", cameraId);
                fullscreenLauncher.launch(intent, null);
                break;
        }
    }

    @Override
    public void onProgressChanged2(int elapsedTime, int totalTime) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        F().setTitle(R.string.bottom_nav_item_camera_mode);
        N0(true);
        View view = inflater.inflate(R.layout.fragment_camera_mode, container, false);

        cameraView = view.findViewById(R.id.cameraView);
        cameraView.setImageType(0);
        cameraView.setCameraId(cameraId);
        cameraView.setCameraViewListener(this);
        handler.postDelayed(new PreviewPollTask(this), 100);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_camera_settings) {
            Intent i = new Intent(I(), CameraActivity.class);
            i.putExtra("CAMERA_ID", cameraId);
            startActivity(i);
            return true;
        }

        return false;
    }
}
