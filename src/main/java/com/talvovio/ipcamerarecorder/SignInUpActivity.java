/*
 * Entry screen that offers to register, to log in, to log in by QR code and, when local recording
 * is on, to continue without an account. The first three buttons start their activity on top of
 * this one; the last only finishes this screen. Back is ignored. onResume closes the screen once
 * the user is signed in, unless IGNORE_SING_IN is set; otherwise it re-applies full-screen
 * immersive mode.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

public class SignInUpActivity extends AppBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);

        setContentView(R.layout.activity_sign_in_up);

        Button registerButton = this.findViewById(R.id.registerButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInUpActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        Button loginButton = this.findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInUpActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        Button loginQRCodeButton = this.findViewById(R.id.loginQRCodeButton);

        loginQRCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInUpActivity.this, LoginQRCodeActivity.class);
                startActivity(intent);
            }
        });

        Button tryWithoutAccountButton = this.findViewById(R.id.tryWithoutAccountButton);

        // The button is hidden unless localRecording is set in the web API status.
        if (!IpCameraRecorderApp.getWebApiStatusOrNew().localRecording)
            tryWithoutAccountButton.setVisibility(View.GONE);

        tryWithoutAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is checked on every resume, so coming back here after signing in elsewhere closes
        // the screen; an IGNORE_SING_IN extra of true keeps it open.
        if (!getIntent().getBooleanExtra("IGNORE_SING_IN", false) &&
                IpCameraRecorderApp.getWebApiStatusOrNew().signedIn) {
            finish();
            return;
        }

        ConstraintLayout signInUpLayout = this.findViewById(R.id.signInUpLayout);
        // The flags ask for a stable layout with hidden navigation and status bars in sticky
        // immersive mode, and they are re-applied each time the screen resumes.
        signInUpLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        getActionBarHelper().hide();
    }
}
