/*
 * Lets the user create an account with an e-mail and password, or through Google or Facebook
 * sign-in, and then acts on the result the app's web API reports. Each attempt starts a request on
 * IpCameraRecorderApp, registers this activity as a status listener and shows a progress dialog.
 * onForegroundTaskFinished then reads the foreground error code and either moves on to the
 * tutorial or a restart, or turns the attempt into a login when the account already exists. OAuth
 * credentials and the accountExists flag are kept in fields so that this follow-up login can reuse
 * them and route its own result. When launched with REGISTER_ON_FINISH, a camera-dependent dialog
 * appears on entry and the found cameras are removed if the user backs out.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Dialog;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.Toolbar;

import base.AppBaseActivity;
import com.facebook.login.widget.LoginButton;
import com.talvovio.cameracloud.R;

public class RegisterActivity extends AppBaseActivity implements AuthStateListener, ResultCallback {

    /**
     * Public so the static updateSignUpButton can reach the button and read the other field
     * through the activity.
     */
    public EditText emailEditText, passwordEditText;
    public Button signUpButton;
    /**
     * Filled by onSignIn before the OAuth register request, so the error-109 branch can retry as a
     * login with the same token, e-mail and provider.
     */
    public String oauthToken, oauthEmail;
    public int oauthProvider;

    /**
     * Read from the launching intent. It controls the entry dialog, camera removal on back, the
     * background service start and whether success leads to IntroActivity.
     */
    public boolean registerOnFinish = false;
    /**
     * Set true when registration reports an existing account (106 or 109). The login that follows
     * then ends in restartApp instead of the tutorial. Reset to false on 107 and on every other
     * error.
     */
    public boolean accountExists = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);
        setTitle(R.string.register_activity_title);
        setContentView(R.layout.activity_register);

        Toolbar toolbarLayout = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbarLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        registerOnFinish = getIntent().getBooleanExtra("REGISTER_ON_FINISH", false);

        signUpButton = (Button)findViewById(R.id.signUpEmail);
        emailEditText = (EditText)findViewById(R.id.emailEditText);
        passwordEditText = (EditText)findViewById(R.id.passwordEditText);

        // Each watcher passes the changed text together with the other field's current text, so
        // the button state always reflects both fields.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignUpButton(RegisterActivity.this, s.toString(), passwordEditText.getText().toString());
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignUpButton(RegisterActivity.this, emailEditText.getText().toString(), s.toString());
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is added after the request is sent. onForegroundTaskFinished
                // removes it again, so each click registers it once.
                IpCameraRecorderApp.webApiRegister(emailEditText.getText().toString(), passwordEditText.getText().toString());
                IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
                IpCameraRecorderApp.showProgressDialog(RegisterActivity.this, getString(R.string.creating_an_account));
            }
        });

        // Request code 1 is the value onActivityResult checks to hand the result to the Google
        // helper. If no helper exists, the click does nothing.
        findViewById(R.id.signUpGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignInHelper gHelper = IpCameraRecorderApp.googleSignInHelper;
                if(gHelper != null) {
                    Intent signInIntent = gHelper.getSignInIntent();
                    startActivityForResult(signInIntent, 1);
                }
            }
        });

        // The standard Facebook LoginButton is wired to this activity once, so its results arrive
        // through onSignIn or onFail here.
        LoginButton loginButton = (LoginButton)findViewById(R.id.login_button);
        FacebookSignInHelper fbHelper = IpCameraRecorderApp.facebookSignInHelper;
        fbHelper.setupLoginButton(loginButton, RegisterActivity.this);

        findViewById(R.id.signUpFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FacebookSignInHelper fbHelper = IpCameraRecorderApp.facebookSignInHelper;
                // Success is forwarded to this activity's onSignIn. Any failure, cancelled or not,
                // falls back to clicking the standard LoginButton.
                fbHelper.signInWithFacebook(new ResultCallback() {
                    @Override
                    public void onFail(boolean canceled, String info, int provider) { loginButton.performClick(); }
                    @Override
                    public void onSignIn(String idToken, String email, int provider) { RegisterActivity.this.onSignIn(idToken, email, provider); }
                });
            }
        });

        if(registerOnFinish) {
            // A non-empty set gets an informational dialog whose OK only closes it. An empty set
            // gets an offer to send a support e-mail, or to close the dialog and register first.
            IpCamera[] cams = IpCameraRecorderApp.getCameraSet(1, 0, -1);
            if (cams.length > 0) {
                androidx.appcompat.app.AlertDialog.Builder builder;
                builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.almost_ready);
                String s = getString(R.string.register_info);
                builder.setMessage(s);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder;
                builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.cameras_not_found);
                builder.setPositiveButton(R.string.report_problem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MoreFragment.sendSupportEmail(RegisterActivity.this, true);
                    }
                });
                builder.setNegativeButton(R.string.register_first, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, whatever the request code, so
        // LoginButton results reach it. Only request code 1 goes on to the Google helper.
        FacebookSignInHelper fbHelper = IpCameraRecorderApp.facebookSignInHelper;
        if(fbHelper != null)
            fbHelper.callbackManager.onActivityResult(reqCode, resultCode, data);

        super.onActivityResult(reqCode, resultCode, data);

        if(reqCode == 1) {
            GoogleSignInHelper gHelper = IpCameraRecorderApp.googleSignInHelper;
            gHelper.handleSignInResult(data, RegisterActivity.this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The toolbar Up arrow also ends here through onSupportNavigateUp. In registration mode, every
     * camera returned by the same getCameraSet call is removed before leaving.
     */
    @Override
    public void onBackPressed() {
        if(registerOnFinish) {
            IpCamera[] cams = IpCameraRecorderApp.getCameraSet(1, 0, -1);
            for (IpCamera cam : cams) {
                IpCameraRecorderApp.removeCamera(cam.cameraId);
            }
        }
        super.onBackPressed();
    }

    public static void updateSignUpButton(RegisterActivity activity, String email, String password) {
        boolean isValidEmail = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        boolean isPasswordEmpty = password.isEmpty();
        activity.signUpButton.setEnabled(isValidEmail && !isPasswordEmpty);
    }

    @Override
    public void onSignedChanged(boolean loggedIn, boolean loggedOut) {
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onSignedChanged - in: " + loggedIn + ", out: " + loggedOut);
    }

    @Override
    public void onFail(boolean canceledByUser, String errorDescription, int provider) {
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onFail - canceled: " + canceledByUser + ", info: " + errorDescription + ", provider: " + provider);
        IpCameraRecorderApp.showOptionsDialog(this, getString(R.string.failed_to_sign_up) + ((errorDescription != null) ? "\n" + errorDescription : ""), null, R.string.ok);
    }

    @Override
    public void onSignIn(final String authToken, final String accountName, final int provider) {
        this.oauthToken = authToken;
        this.oauthEmail = accountName;
        this.oauthProvider = provider;
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onSignIn: " + accountName + ", provider: " + provider);
        IpCameraRecorderApp.webApiRegisterOAuth(authToken, provider, accountName);
        IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
        IpCameraRecorderApp.showCancellableProgressDialog(RegisterActivity.this, getString(R.string.creating_an_account), false, null);
    }

    @Override
    public void onDestroy() {
        // Removes the listener when the activity is destroyed, so an outstanding request cannot
        // call back into it.
        IpCameraRecorderApp.removeStatusListenerLater(this);
        super.onDestroy();
    }

    @Override
    public void onLoginCompleted(boolean success) {
        AuthUiHelper.notifySignedChanged(this, success);
    }

    @Override
    public void onForegroundTaskFinished() {
        // The listener is removed and the progress dialog dismissed before branching. The retry
        // branches add the listener again, so this method runs a second time for the login result.
        IpCameraRecorderApp.log(Log.DEBUG, "RegisterActivity", "onForegroundTaskFinished - error code: " + IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode);
        IpCameraRecorderApp.removeStatusListenerLater(this);
        IpCameraRecorderApp.dismissProgressDialog();
        int foregroundErrorCode = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;
        switch(foregroundErrorCode) {
            case 0:
                // The background service is started only when both registration mode and the
                // runInBackground setting are on.
                if(registerOnFinish && IpCameraRecorderApp.globalConfig.runInBackground)
                    MainService.startService(this, "");
                IpCamera[] cams = IpCameraRecorderApp.getCameraSet(1, 0, -1);
                // True only when exactly one camera is returned and its type is 4. The tutorial
                // type is 1 in that case and 2 otherwise.
                boolean phoneCameraOnly = cams != null && cams.length == 1 && cams[0].cameraType == 4;
                // After a successful follow-up login, accountExists is true, so even in
                // registration mode the app restarts instead of showing the tutorial.
                if(registerOnFinish && !accountExists) {
                    Intent i = new Intent(RegisterActivity.this, IntroActivity.class);
                    i.putExtra("TUTORIAL_TYPE", phoneCameraOnly ? 1 : 2);
                    RegisterActivity.this.startActivity(i);
                } else {
                    MainActivity.restartApp(RegisterActivity.this);
                }
                break;
            case 106:
                // account already exists: log in with the entered e-mail and password
                accountExists = true;
                // The dialog's choice value is ignored. OK logs in with whatever the e-mail and
                // password fields hold at that moment.
                IpCameraRecorderApp.showOptionsDialog(this, getString(R.string.account_exists_you_will_be_logged_in), new IpCameraRecorderApp.PermissionCallback() {
                    @Override
                    public void onClick(int choice) {
                        IpCameraRecorderApp.webApiLogin(emailEditText.getText().toString(), passwordEditText.getText().toString());
                        IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
                        IpCameraRecorderApp.showProgressDialog(RegisterActivity.this, getString(R.string.logging_in));
                    }
                }, R.string.ok);
                break;
            case 109:
                // account already exists: log in with the OAuth credentials
                accountExists = true;
                IpCameraRecorderApp.showOptionsDialog(this, getString(R.string.account_exists_you_will_be_logged_in), new IpCameraRecorderApp.PermissionCallback() {
                    @Override
                    public void onClick(int choice) {
                        // Reuses the token, provider and e-mail that onSignIn stored.
                        IpCameraRecorderApp.webApiLoginOAuth(oauthToken, oauthProvider, oauthEmail, true);
                        IpCameraRecorderApp.addStatusListener(RegisterActivity.this);
                        IpCameraRecorderApp.showProgressDialog(RegisterActivity.this, getString(R.string.logging_in));
                    }
                }, R.string.ok);
                break;
            case 107:
                accountExists = false;
                IpCameraRecorderApp.showOptionsDialog(this, getString(R.string.password_is_incorrect), null, R.string.ok);
                break;
            default:
                accountExists = false;
                IpCameraRecorderApp.showOptionsDialog(this, ErrorMessages.getMessage(foregroundErrorCode), null, R.string.ok);
        }
    }
}
