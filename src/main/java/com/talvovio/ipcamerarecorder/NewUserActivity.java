/*
 * A start screen for a new user that hands off to DiscoveredCameraListActivity. One button opens
 * it in mode 1 (search the network) and the other in mode 2 (enter a camera), and both set
 * REGISTER_ON_FINISH to true. The language is applied before the layout is inflated, so the
 * screen's texts use the configured locale. This activity does not finish itself, so it stays
 * behind the activity it starts.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

// A new user with IP cameras: find or enter the cameras first, then register (REGISTER_ON_FINISH)
public class NewUserActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_new_user);
        setTitle(R.string.new_user_title);

        Button searchCamerasButton = findViewById(R.id.searchCamerasButton);
        searchCamerasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery(1);
            }
        });

        Button addCameraManuallyButton = findViewById(R.id.addCameraManuallyButton);
        addCameraManuallyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery(2);
            }
        });
    }

    // mode: DiscoveredCameraListActivity's ADD_CAMERA_MODE (1 search the network, 2 enter a camera)
    public void startDiscovery(int mode) {
        Intent intent = new Intent(this, DiscoveredCameraListActivity.class);
        intent.putExtra("ADD_CAMERA_MODE", mode);
        intent.putExtra("REGISTER_ON_FINISH", true);
        startActivity(intent);
    }
}
