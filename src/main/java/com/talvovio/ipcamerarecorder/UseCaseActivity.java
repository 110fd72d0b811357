/*
 * Lets a new user pick how the app will be used. The internal-camera button records use case 1 and
 * opens SignInActivity, while the IP-cameras button records use case 2, empties the pending camera
 * list and opens NewUserActivity. While the layout fades in over two seconds, each animation frame
 * may poll the system state for a nearby paired phone and show a one-time prompt about it. Each
 * resume hides the system bars and the action bar and resets the stored use case type to 0.
 */
package com.talvovio.ipcamerarecorder;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.installreferrer.api.InstallReferrerClient;
import com.talvovio.cameracloud.R;

import org.json.JSONException;
import org.json.JSONObject;

import base.AppBaseActivity;

public class UseCaseActivity extends AppBaseActivity implements AuthStateListener {
    public TextView policyTextView;
    public SystemState systemState;
    /**
     * Set once the nearby-device prompt has been shown, so later animation frames stop polling and
     * no second dialog appears.
     */
    public boolean nearbyPromptShown = false;
    /**
     * The pairing GUI state, 1 or 2, copied when the prompt is shown; onLoginCompleted enables
     * camera mode only for 1.
     */
    public int pairingGuiState = 0;
    /**
     * Gates the nearby-device check in the fade-in listener; while it is false, frames only change
     * alpha.
     */
    public boolean pairingCheckEnabled = false;
    public InstallReferrerClient installReferrerClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_use_case);

        Button useInternalCameraButton = findViewById(R.id.useInternalCameraButton);

        useInternalCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setUseCaseType also marks the terms as accepted, so either button counts as
                // acceptance of the policy text shown below.
                setUseCaseType(UseCaseActivity.this, 1);
                Intent intent = new Intent(UseCaseActivity.this, SignInActivity.class);
                intent.putExtra("ALLOW_RETURN", true);
                startActivity(intent);
            }
        });

        Button useIpCamerasButton = (Button) findViewById(R.id.useIpCamerasButton);

        useIpCamerasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUseCaseType(UseCaseActivity.this, 2);
                IpCameraRecorderApp.pendingCameras.clear();
                Intent intent = new Intent(UseCaseActivity.this, NewUserActivity.class);
                startActivity(intent);
            }
        });

        policyTextView = (TextView) findViewById(R.id.policyTextView);
        policyTextView.setText(Html.fromHtml(getString(R.string.accept_policy)));
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parentLinearLayout);

        // Fade in the layout and check for a nearby paired device
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        int animationDuration = 2000; // 2000ms = 2s

        va.setDuration(animationDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                parentLayout.setAlpha(alpha);

                if (!nearbyPromptShown && pairingCheckEnabled) {
                    systemState = IpCameraRecorderApp.getSystemState();

                    // A nearby device is taken only when both its name and user email are
                    // non-empty and its GUI state is 1 or 2. Otherwise the flag stays unset and
                    // later frames check again, but only until the two-second fade ends.
                    if (!systemState.pairingDeviceName.isEmpty() && !systemState.pairingDeviceUserEmail.isEmpty()) {
                        if (systemState.pairingDeviceGuiState == 2
                                || systemState.pairingDeviceGuiState == 1) {
                            pairingGuiState = systemState.pairingDeviceGuiState;
                            nearbyPromptShown = true;
                            IpCameraRecorderApp.log(Log.DEBUG, "UseCaseActivity",
                                    "Nearby device: " + systemState.pairingDeviceName + ", state: " + systemState.pairingDeviceGuiState);

                            AlertDialog.Builder builder = new AlertDialog.Builder(UseCaseActivity.this);
                            builder.setTitle(systemState.pairingDeviceName);
                            builder.setMessage(R.string.discovered_other_phone);

                            builder.setPositiveButton(R.string.yes, new LoginDialogListener(UseCaseActivity.this));
                            builder.setNegativeButton(R.string.no, new NoOpDialogListener(UseCaseActivity.this));

                            AlertDialog nearbyPromptDialog = builder.create();
                            nearbyPromptDialog.show();
                        }
                    }
                }
            }
        });
        va.start();

        // The client is kept in a field before connecting; InstallReferrerListener receives the
        // connection callbacks.
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        installReferrerClient = referrerClient;
        referrerClient.startConnection(new InstallReferrerListener(UseCaseActivity.this));
    }

    @Override
    public void onResume() {
        super.onResume();

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parentLinearLayout);

        // Immersive full screen
        parentLayout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        getSupportActionBar().hide();

        // Reset the stored use case type
        PrefsStore.putIntPref("USE_CASE_TYPE", 0);
    }

    /**
     * Back is ignored; pressing it keeps the user on this screen.
     */
    @Override
    public void onBackPressed() {
        // Disable
    }

    public static void setUseCaseType(UseCaseActivity activity, int type) {
        GlobalConfig globalConfig = IpCameraRecorderApp.globalConfig;
        if (!globalConfig.termsAccepted) {
            globalConfig.termsAccepted = true;
            IpCameraRecorderApp.setGlobalConfig(globalConfig);
        }

        // Log the use case only if none was stored before
        int previousUseCase = PrefsStore.getIntPref("USE_CASE_TYPE", 0);

        // onResume resets USE_CASE_TYPE to 0, so the event fires for the first choice after each
        // resume. For example, a resume stores 0, then choosing IP cameras logs event 14 with
        // {"use_case":2} and stores 2, and a second choice before the next resume logs nothing.
        if (previousUseCase == 0) {
            JSONObject configJson = new JSONObject();

            try {
                configJson.put("use_case", type);
            } catch (JSONException e) {
                e.printStackTrace();
                IpCameraRecorderApp.log(Log.ERROR, "UseCaseActivity", "showUserCameraForm: JSON error: " + e.toString());
            }

            IpCameraRecorderApp.webApiLogEvent(14, configJson.toString());
        }

        // Set use case type
        PrefsStore.putIntPref("USE_CASE_TYPE", type);
        // Both keys get the same value, but onResume resets only USE_CASE_TYPE, so
        // USE_CASE_HINT_TYPE keeps the last choice.
        PrefsStore.putIntPref("USE_CASE_HINT_TYPE", type);
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {

    }

    @Override
    public void onForegroundTaskFinished() {
        IpCameraRecorderApp.log(Log.DEBUG, "UseCaseActivity", "onForegroundTaskFinished");
        int errorCode = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;

        // Error code 0 is treated as success: the progress dialog stays open with a new message.
        if (errorCode == 0) {
            IpCameraRecorderApp.updateProgressMessage(this, getString(R.string.preparing_configuration));
        } else {
            // On failure the status listener is removed later, the progress dialog closes, and the
            // ErrorMessages text is shown with an OK button that does nothing more.
            IpCameraRecorderApp.removeStatusListenerLater(this);
            IpCameraRecorderApp.dismissProgressDialog();
            IpCameraRecorderApp.showOptionsDialog(this, ErrorMessages.getMessage(errorCode), new IpCameraRecorderApp.ButtonClickListener() {
                @Override
                public void onClick(int id) {
                    // "OK"
                }
            }, R.string.ok);
        }
    }

    @Override
    public void onDestroy() {
        IpCameraRecorderApp.removeStatusListenerLater(this);
        super.onDestroy();
    }

    @Override
    public void onLoginCompleted(boolean success) {
        IpCameraRecorderApp.log(Log.DEBUG, "UseCaseActivity", "onLoginCompleted: " + success);

        IpCameraRecorderApp.removeStatusListenerLater(this);
        IpCameraRecorderApp.dismissProgressDialog();

        // Only pairing GUI state 1 enables camera mode, whatever the value of success; state 0 or
        // 2 just closes the progress dialog.
        if (pairingGuiState == 1) {
            IpCameraRecorderApp.enableCameraMode();
        }
    }
}
