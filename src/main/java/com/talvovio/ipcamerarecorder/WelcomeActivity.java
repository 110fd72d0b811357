/*
 * Shows the policy text with an agree button. Agreeing saves termsAccepted in the global config,
 * opens NewUserActivity on a first run or SignInUpActivity otherwise, and finishes this activity.
 * On resume the screen closes itself if the terms were already accepted, and it hides the system
 * bars and the action bar. Back presses are ignored.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

public class WelcomeActivity extends AppBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_welcome);

        Button agreeAndContinueButton = (Button) findViewById(R.id.agreeAndContinueButton);

        agreeAndContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;
                globalConfig.termsAccepted = true;
                IpCameraRecorderApp.setGlobalConfig(globalConfig);

                if (IpCameraRecorderApp.systemState.firstRun) {
                    Intent intent = new Intent(WelcomeActivity.this, NewUserActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WelcomeActivity.this, SignInUpActivity.class);
                    startActivity(intent);
                }

                // Finishing removes the welcome screen from the back stack, so going back from the
                // next screen does not return here.
                finish();
            }
        });

        TextView policyTextView = (TextView) findViewById(R.id.policyTextView);
        policyTextView.setText(Html.fromHtml(getString(R.string.accept_policy)));
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() only schedules the close, so the system-UI and action-bar calls below still run
        // when the terms were already accepted.
        if (IpCameraRecorderApp.globalConfig.termsAccepted) {
            finish();
        }

        // Unlike UseCaseActivity, this screen also hides the status bar with
        // SYSTEM_UI_FLAG_FULLSCREEN. The sticky immersive flag lets bars that were swiped into
        // view hide again on their own.
        ConstraintLayout mainLayout = (ConstraintLayout) findViewById(R.id.welcomeFrameLayout);

        // Immersive full screen
        mainLayout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        getSupportActionBar().hide();
    }

    /**
     * Back is ignored; pressing it keeps the user on this screen.
     */
    @Override
    public void onBackPressed() {
        // Disable
    }
}
