/*
 * Screen with a toolbar and an up arrow whose frame layout holds an AddCameraFragment, which
 * carries the actual add-camera content; the activity keeps no state of its own.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.talvovio.cameracloud.R;

public class AddCameraActivity extends base.AppBaseActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the back handling, so both paths leave the screen the same
        // way.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_add_camera);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AddCameraFragment addCameraFragment = new AddCameraFragment();
        androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Because this is a replace, a recreated activity swaps the restored fragment for a fresh
        // one instead of stacking a second copy.
        transaction.replace(R.id.fragment_frame_layout, addCameraFragment, null);
        transaction.commit();
    }
}
