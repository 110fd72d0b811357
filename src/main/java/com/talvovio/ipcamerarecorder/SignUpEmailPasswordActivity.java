/*
 * Creates an account for the email received in EMAIL, with a password typed twice.
 * updateSignUpForm recomputes the hint colour, the requirement and mismatch labels and the Sign Up
 * button from both fields and focusLost. It runs on every text change in either field and on every
 * focus change of the password field. Sign Up calls webApiRegister and waits for status callbacks.
 * On error the app logs out and shows the message; on completion it restarts.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

public class SignUpEmailPasswordActivity extends AppBaseActivity implements AuthStateListener {
    public String email;
    public EditText passwordField;
    public EditText confirmPasswordField;
    public TextView passwordRequirementsView;
    public TextView passwordMismatchView;
    public Button signUpButton;

    /**
     * Set the first time the password field loses focus and never reset; it turns the requirement
     * hint to the error colour and lets the hint hide once the password is valid.
     */
    public boolean focusLost = false;

    /**
     * Static, but it reads and writes the given activity's views, so all of them must be assigned
     * before it runs. Password "abc" with an empty confirm field and focus kept: invalid, hint
     * colour, requirements shown, mismatch hidden, button off. After the field loses focus the
     * hint turns to the error colour. Password "abcdefgh" with an empty confirm field: the
     * mismatch label shows, because its first clause needs an invalid password. Both fields
     * "abcdefgh" after losing focus: both labels hidden, button on.
     */
    public static void updateSignUpForm(SignUpEmailPasswordActivity signUpEmailActivity) {
        // A password is valid when it has at least 8 characters; no other rule applies.
        boolean passwordValid = signUpEmailActivity.passwordField.getText().toString().length() >= 8;

        int passwordTextColor = ContextCompat.getColor(signUpEmailActivity, passwordValid || !signUpEmailActivity.focusLost ?
                R.color.colorTextHint : R.color.colorError);
        signUpEmailActivity.passwordRequirementsView.setTextColor(passwordTextColor);

        signUpEmailActivity.passwordRequirementsView.setVisibility(passwordValid && signUpEmailActivity.focusLost ?
                View.INVISIBLE : View.VISIBLE);

        signUpEmailActivity.passwordMismatchView.setVisibility((!passwordValid && signUpEmailActivity.confirmPasswordField.getText().toString().isEmpty()) ||
                signUpEmailActivity.passwordField.getText().toString().equals(signUpEmailActivity.confirmPasswordField.getText().toString()) ?
                View.INVISIBLE : View.VISIBLE);

        signUpEmailActivity.signUpButton.setEnabled(passwordValid && signUpEmailActivity.passwordField.getText().toString().equals(signUpEmailActivity.confirmPasswordField.getText().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        email = getIntent().getStringExtra("EMAIL");

        if (email == null) {
            finish();

            return;
        }

        setTitle("");

        getActionBarHelper().setHomeUpEnabled(true);
        getActionBarHelper().setShowHomeEnabled(true);

        setContentView(R.layout.activity_sign_up_email_password);

        passwordField = this.findViewById(R.id.passwordEditText);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SignUpEmailPasswordActivity.updateSignUpForm(SignUpEmailPasswordActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // Only losing focus sets the flag, but gaining focus still refreshes the form.
                    focusLost = true;
                }

                SignUpEmailPasswordActivity.updateSignUpForm(SignUpEmailPasswordActivity.this);
            }
        });

        confirmPasswordField = this.findViewById(R.id.password2EditText);
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SignUpEmailPasswordActivity.updateSignUpForm(SignUpEmailPasswordActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordRequirementsView = this.findViewById(R.id.passwordRequirementsTextView);
        passwordMismatchView = this.findViewById(R.id.passwordsDoNotMatchTextView);

        signUpButton = this.findViewById(R.id.signUpButton);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email from the intent and the typed password are sent; the button is enabled
                // only while updateSignUpForm's rules hold.
                IpCameraRecorderApp.webApiRegister(email, passwordField.getText().toString());
                IpCameraRecorderApp.addStatusListener(SignUpEmailPasswordActivity.this);
                IpCameraRecorderApp.showProgressDialog(SignUpEmailPasswordActivity.this, getString(R.string.creating_an_account));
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
        IpCameraRecorderApp.log(Log.DEBUG, "SignUpEmailPasswordActivity", "onForegroundTaskFinished - error code: " +
                IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode);

        int foregroundErrorCode = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;

        // Code 101 is treated as 107, so both show 107's message.
        if (foregroundErrorCode == 101)
            foregroundErrorCode = 107;

        // On 0 the dialog shows a new message and the listener stays registered for
        // onLoginCompleted.
        if (foregroundErrorCode == 0) {
            IpCameraRecorderApp.updateProgressMessage(this, getString(R.string.preparing_configuration));
        } else {
            IpCameraRecorderApp.dismissProgressDialog();

            IpCameraRecorderApp.removeStatusListenerLater(this);

            // On any non-zero code the app logs out with webApiLogout(true) before showing the
            // message.
            IpCameraRecorderApp.webApiLogout(true);

            IpCameraRecorderApp.showOptionsDialog(this, ErrorMessages.getMessage(foregroundErrorCode), null, R.string.ok);
        }
    }

    @Override
    public void onLoginCompleted(boolean success) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignUpEmailPasswordActivity", "onLoginCompleted: " + success);

        // The success flag is only logged; the listener is removed, the dialog dismissed and the
        // app restarted either way.
        IpCameraRecorderApp.removeStatusListenerLater(this);

        IpCameraRecorderApp.dismissProgressDialog();

        MainActivity.restartApp(this);
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignUpEmailPasswordActivity", "onSignedChanged - in: " + signedIn + ", out: " + signedOut);
    }
}
