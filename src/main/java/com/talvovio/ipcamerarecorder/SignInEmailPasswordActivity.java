/*
 * Signs in with an email received in the EMAIL extra and a typed password, and offers a password
 * reset by email. Sign In calls webApiLogin, registers this activity as a status listener and
 * shows progress. onForegroundTaskFinished then either updates the progress text (code 0) or stops
 * waiting and shows an error. onLoginCompleted restarts the app. Without the EMAIL extra the
 * activity finishes at once.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

public class SignInEmailPasswordActivity extends AppBaseActivity implements AuthStateListener {
    public String email;
    public EditText passwordField;
    public Button signInButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        email = getIntent().getStringExtra("EMAIL");

        // Without an email there is nothing to sign in with, so the screen closes before any view
        // is inflated; onDestroy's cleanup still runs.
        if (email == null) {
            finish();

            return;
        }

        setTitle("");

        getActionBarHelper().setHomeUpEnabled(true);
        getActionBarHelper().setShowHomeEnabled(true);

        setContentView(R.layout.activity_sign_in_email_password);

        passwordField = this.findViewById(R.id.passwordEditText);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty password enables Sign In, with no length rule here. signInButton
                // is assigned below and must exist before the first edit.
                signInButton.setEnabled(!passwordField.getText().toString().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        signInButton = this.findViewById(R.id.signInButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email comes from the intent extra, not from an editable field.
                IpCameraRecorderApp.webApiLogin(email, passwordField.getText().toString());
                IpCameraRecorderApp.addStatusListener(SignInEmailPasswordActivity.this);
                IpCameraRecorderApp.showProgressDialog(SignInEmailPasswordActivity.this, getString(R.string.logging_in));
            }
        });

        TextView forgotPassword = this.findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SignInEmailPasswordActivity.this);

                dialogBuilder.setTitle(R.string.enter_email_to_reset_password);

                // The reset dialog has its own input, which starts empty and is not prefilled with
                // the intent's email.
                final EditText input = new EditText(SignInEmailPasswordActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                dialogBuilder.setView(input).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // This local email shadows the field. The reset request is sent
                                // and the confirmation shown straight away, without waiting for a
                                // server reply, and empty input is sent as it is.
                                String email = input.getText().toString();

                                IpCameraRecorderApp.webApiResetPassword(email);
                                IpCameraRecorderApp.showOptionsDialog(SignInEmailPasswordActivity.this,
                                        getString(R.string.password_reset_link_sent) + " " + email, null, R.string.ok);
                            }
                        }).
                        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // The dialog is not shown when the activity is already finishing.
                if (!isFinishing())
                    dialogBuilder.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        IpCameraRecorderApp.dismissProgressDialog();
        IpCameraRecorderApp.removeStatusListenerLater(this);

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    @Override
    public void onForegroundTaskFinished() {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInEmailPasswordActivity", "onForegroundTaskFinished - error code: " +
                IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode);

        int foregroundErrorCode = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;

        // Code 101 is treated as 107, so both show 107's message.
        if (foregroundErrorCode == 101)
            foregroundErrorCode = 107;

        // On 0 the progress dialog stays with a new message, and the listener stays attached for
        // onLoginCompleted.
        if (foregroundErrorCode == 0) {
            IpCameraRecorderApp.updateProgressMessage(this, getString(R.string.preparing_configuration));
        } else {
            IpCameraRecorderApp.dismissProgressDialog();

            IpCameraRecorderApp.removeStatusListenerLater(this);

            // On any non-zero code the app logs out with webApiLogout(true) before the message is
            // shown.
            IpCameraRecorderApp.webApiLogout(true);

            IpCameraRecorderApp.showOptionsDialog(this, ErrorMessages.getMessage(foregroundErrorCode), null, R.string.ok);
        }
    }

    @Override
    public void onLoginCompleted(boolean success) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInEmailPasswordActivity", "onLoginCompleted: " + success);

        // The success flag is only logged and the app restarts either way; a USE_CASE_TYPE
        // preference of 1 first adds the internal camera or sets the viewer.
        IpCameraRecorderApp.removeStatusListenerLater(this);

        IpCameraRecorderApp.dismissProgressDialog();

        if (PrefsStore.getIntPref("USE_CASE_TYPE", 0) == 1) {
            IpCameraRecorderApp.addInternalCameraOrSetViewer();
        }

        MainActivity.restartApp(this);
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInEmailPasswordActivity", "onSignedChanged - in: " + signedIn + ", out: " + signedOut);
    }
}
