/*
 * Shows a fixed layout titled with the how-it-works string, in the app's chosen language, with an
 * up arrow. Pressing up runs the back action, so the screen closes back to whatever opened it.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;

import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

// "How it works": what the camera, recorder and viewer roles do
public class PanelActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_panel);
        setTitle(R.string.menu_howitworks);
        getActionBarHelper().setHomeUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
