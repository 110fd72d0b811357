/*
 * Collects an email address, sends it in a register call with an empty password, and uses only the
 * reply's error code to pick the next screen. Code 106 opens the password sign-in screen and 105
 * opens the sign-up screen, each given the email. Any other code shows its message. The activity
 * is a status listener only while that request is pending.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvovio.cameracloud.R;

import base.AppBaseActivity;

public class SignInEmailActivity extends AppBaseActivity implements AuthStateListener {
    public EditText emailField;
    public Button continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        getActionBarHelper().setHomeUpEnabled(true);
        getActionBarHelper().setShowHomeEnabled(true);

        setContentView(R.layout.activity_sign_in_email);

        emailField = this.findViewById(R.id.emailEditText);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                continueButton.setEnabled(!TextUtils.isEmpty(emailField.getText().toString()) &&
                        Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        continueButton = this.findViewById(R.id.continueButton);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty password is sent; the reply is read only for its error code, in
                // onForegroundTaskFinished.
                IpCameraRecorderApp.webApiRegister(emailField.getText().toString(), "");
                IpCameraRecorderApp.addStatusListener(SignInEmailActivity.this);
                IpCameraRecorderApp.showProgressDialog(SignInEmailActivity.this, "");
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
    public void onLoginCompleted(boolean success) {
        // The result is only handed to AuthUiHelper; no listener removal or restart happens here.
        AuthUiHelper.notifySignedChanged(this, success);
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {

    }

    @Override
    public void onForegroundTaskFinished() {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInEmailActivity", "onForegroundTaskFinished - error code: " +
                IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode);

        // On every reply, whatever the code, webApiLogout(false) runs and the listener and
        // progress dialog are cleared before any routing.
        IpCameraRecorderApp.webApiLogout(false);

        IpCameraRecorderApp.removeStatusListenerLater(this);

        IpCameraRecorderApp.dismissProgressDialog();

        int foregroundErrorCode = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;

        // Code 106 leads to password sign-in and 105 to sign-up, and both pass the current field
        // text as EMAIL. Every other code, including 0, shows the ErrorMessages text for that
        // code.
        switch (foregroundErrorCode) {
            case 106:
                Intent intent = new Intent(this, SignInEmailPasswordActivity.class);
                intent.putExtra("EMAIL", emailField.getText().toString());
                startActivity(intent);
                break;
            case 105:
                Intent intent2 = new Intent(this, SignUpEmailPasswordActivity.class);
                intent2.putExtra("EMAIL", emailField.getText().toString());
                startActivity(intent2);
                break;
            default:
                IpCameraRecorderApp.showOptionsDialog(this, ErrorMessages.getMessage(foregroundErrorCode), null, R.string.ok);
        }
    }
}
