package com.talvovio.ipcamerarecorder;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.talvovio.cameracloud.R;

public class AddCameraActivity extends base.AppBaseActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        BackNavigator.navigateBack();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_add_camera);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().n(true);
        getSupportActionBar().o(true);
        AddCameraFragment addCameraFragment = new AddCameraFragment();
        androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
        transaction.f(R.id.fragment_frame_layout, addCameraFragment, null);
        transaction.i();
    }
}
