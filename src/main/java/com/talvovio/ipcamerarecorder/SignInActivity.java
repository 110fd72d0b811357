/*
 * Presents the sign-in choices (QR code, email, Google, Facebook) and drives the server login that
 * follows a provider's success. Google and Facebook both report to onSignIn. onSignIn stores the
 * token, email and provider in fields, starts the web OAuth request, registers this activity as a
 * status listener and shows a progress dialog. Status then arrives through
 * onForegroundTaskFinished, and on success through onLoginCompleted, which restarts the app. If
 * the server answers with code 108 and the user agrees to register, the stored fields are reused,
 * so onSignIn must have run before that dialog can act.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.widget.LoginButton;
import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

public class SignInActivity extends AppBaseActivity implements AuthStateListener, ResultCallback {
    /**
     * Read from the ALLOW_RETURN extra; when false the action bar is hidden and both back and up
     * navigation do nothing.
     */
    public boolean allowReturn = false;
    /**
     * Read from the MODE extra; only the value 2 changes anything here, hiding the QR code button
     * and its "or" label.
     */
    public int mode = 0;
    /**
     * Read from REGISTER_ON_FINISH; when true, an informational dialog is shown once at the end of
     * onCreate.
     */
    public boolean registerOnFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);

        allowReturn = getIntent().getBooleanExtra("ALLOW_RETURN", false);
        mode = getIntent().getIntExtra("MODE", 0);
        registerOnFinish = getIntent().getBooleanExtra("REGISTER_ON_FINISH", false);

        setTitle("");
        setContentView(R.layout.activity_sign_in);

        if (allowReturn) {
            getActionBarHelper().setHomeUpEnabled(true);
            getActionBarHelper().setShowHomeEnabled(true);
        } else {
            getActionBarHelper().hide();
        }

        Button signInQRCodeButton = this.findViewById(R.id.signInQRCode);

        if (mode == 2) {
            signInQRCodeButton.setVisibility(View.GONE);

            TextView orTextView = this.findViewById(R.id.orTextView);
            // The label is looked up with a null check, so a layout without it still works.
            if (orTextView != null)
                orTextView.setVisibility(View.GONE);
        }

        signInQRCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, LoginQRCodeActivity.class);
                startActivity(intent);
            }
        });

        Button continueWithEmailButton = this.findViewById(R.id.continueWithEmail);

        continueWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, SignInEmailActivity.class);
                startActivity(intent);
            }
        });

        this.findViewById(R.id.continueWithGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignInHelper googleSignInHelper = IpCameraRecorderApp.googleSignInHelper;

                if (googleSignInHelper != null) {
                    Intent signInIntent = googleSignInHelper.getSignInIntent();

                    // Request code 1 identifies the Google sign-in result
                    startActivityForResult(signInIntent, 1);
                }
            }
        });

        // The SDK LoginButton is wired with this activity as its callback and serves as the
        // fallback when the custom Facebook button's direct attempt fails.
        final LoginButton loginButton = this.findViewById(R.id.login_button);

        IpCameraRecorderApp.facebookSignInHelper.setupLoginButton(loginButton, this);

        this.findViewById(R.id.continueWithFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure of the direct attempt, cancelled or not, falls back to clicking the
                // SDK button; a success is forwarded to this activity's onSignIn, the same entry
                // point the Google path uses.
                IpCameraRecorderApp.facebookSignInHelper.signInWithFacebook(new ResultCallback() {
                    @Override
                    public void onFail(boolean canceled, String failInfo, int provider) {
                        loginButton.performClick();
                    }

                    @Override
                    public void onSignIn(String accessToken, String userEmail, int provider) {
                        SignInActivity.this.onSignIn(accessToken, userEmail, provider);
                    }
                });
            }
        });

        if (registerOnFinish) {
            // Only whether this set is empty matters: cameras found gives the "almost ready" title
            // with register info, and none gives the "cameras not found" title with contact info.
            IpCamera[] configurationCameras = IpCameraRecorderApp.getCameraSet(1, 0, -1);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            dialogBuilder.setTitle(configurationCameras.length > 0 ? R.string.almost_ready : R.string.cameras_not_found).
                    setMessage(getString(configurationCameras.length > 0 ? R.string.register_info : R.string.register_and_contact_info)).
                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // The OK button does nothing beyond closing the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            dialogBuilder.create().show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog still showing and asks for this listener to be removed, so
        // a destroyed activity is not left registered.
        IpCameraRecorderApp.dismissProgressDialog();
        IpCameraRecorderApp.removeStatusListenerLater(this);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, because the SDK button reports
        // through onActivityResult; only request code 1 is then handed to the Google helper, with
        // this activity as its ResultCallback.
        if (IpCameraRecorderApp.facebookSignInHelper != null) {
            IpCameraRecorderApp.facebookSignInHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            IpCameraRecorderApp.googleSignInHelper.handleSignInResult(data, this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it obeys the same allowReturn rule.
        onBackPressed();

        return true;
    }

    @Override
    public void onBackPressed() {
        if (allowReturn) {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoginCompleted(boolean success) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInActivity", "onLoginCompleted: " + success);

        // The success flag is only logged. Listener removal, dismissing the dialog and the app
        // restart happen either way, and when the USE_CASE_TYPE preference is 1,
        // addInternalCameraOrSetViewer runs first.
        IpCameraRecorderApp.removeStatusListenerLater(this);

        IpCameraRecorderApp.dismissProgressDialog();

        if (PrefsStore.getIntPref("USE_CASE_TYPE", 0) == 1) {
            IpCameraRecorderApp.addInternalCameraOrSetViewer();
        }

        MainActivity.restartApp(this);
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInActivity", "onSignedChanged - in: " + signedIn + ", out: " + signedOut);
    }

    @Override
    public void onForegroundTaskFinished() {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInActivity", "onForegroundTaskFinished - error code: " +
                IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode);

        int foregroundErrorCode = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;

        // Code 101 is folded into 107, so both lead to the error dialog with 107's message.
        if (foregroundErrorCode == 101)
            foregroundErrorCode = 107;

        // Zero means this stage succeeded. The progress dialog stays up with a new message, and
        // the listener stays registered for the next callback.
        if (foregroundErrorCode == 0) {
            IpCameraRecorderApp.updateProgressMessage(this, getString(R.string.preparing_configuration));
        } else {
            IpCameraRecorderApp.dismissProgressDialog();

            IpCameraRecorderApp.removeStatusListenerLater(this);

            // Code 108 offers account creation. Yes registers with the accessToken, provider and
            // userEmail stored by onSignIn, re-adds this listener (it was just scheduled for
            // removal) and shows a progress dialog. No only closes the dialog.
            if (foregroundErrorCode == 108) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

                dialogBuilder.setMessage(R.string.account_not_exists_create_new_one).
                        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                IpCameraRecorderApp.webApiRegisterOAuth(accessToken, provider, userEmail);
                                IpCameraRecorderApp.addStatusListener(SignInActivity.this);
                                IpCameraRecorderApp.showProgressDialog(SignInActivity.this, getString(R.string.creating_an_account));
                            }
                        }).
                        setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                // The dialog is not shown on an activity that is already finishing.
                if (!isFinishing())
                    dialogBuilder.create().show();
            } else {
                IpCameraRecorderApp.showOptionsDialog(this, ErrorMessages.getMessage(foregroundErrorCode), null, R.string.ok);
            }
        }
    }

    @Override
    public void onFail(boolean canceled, String failInfo, int provider) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInActivity", "onFail - canceled: " + canceled + ", info: " + failInfo + ", provider: " + provider);

        // When failInfo is present it is added on a new line under the generic failure text;
        // cancelled attempts are reported the same way.
        IpCameraRecorderApp.showOptionsDialog(this, getString(R.string.failed_to_sign_in) + (failInfo != null ? "\n" + failInfo : ""), null, R.string.ok);
    }

    /**
     * These hold the last provider credentials, so that the code-108 account-creation dialog can
     * register with them later.
     */
    public String accessToken;
    public String userEmail;
    public int provider;

    @Override
    public void onSignIn(String accessToken, String userEmail, int provider) {
        this.accessToken = accessToken;
        this.userEmail = userEmail;
        this.provider = provider;

        IpCameraRecorderApp.log(Log.DEBUG, "SignInActivity", "onSignIn: " + userEmail + ", provider: " + provider);

        // The steps run in order: the request is started, this activity is registered for its
        // status, then a progress dialog is shown.
        IpCameraRecorderApp.webApiOAuth(accessToken, provider, userEmail);
        IpCameraRecorderApp.addStatusListener(SignInActivity.this);
        IpCameraRecorderApp.showCancellableProgressDialog(SignInActivity.this, getString(R.string.logging_in), false, null);
    }
}
