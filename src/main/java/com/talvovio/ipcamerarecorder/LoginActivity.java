/*
 * Signs the user in by email and password, by QR code through LoginQRCodeActivity, or with Google
 * or Facebook tokens. Each web API request is started through IpCameraRecorderApp; the activity
 * then registers itself as a status listener and shows a progress dialog. The result arrives in
 * onForegroundTaskFinished, which reads foregroundErrorCode: code 0 restarts the app, 108 offers
 * to register an account from the OAuth data saved by onSignIn, and other codes show a message.
 * Provider sign-in results come back through onActivityResult and the ResultCallback methods.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.login.widget.LoginButton;
import com.talvovio.cameracloud.R;
import base.AppBaseActivity;

public class LoginActivity extends AppBaseActivity implements AuthStateListener, ResultCallback {

	public Button signInEmailButton;
	public EditText emailField;
	public EditText passwordField;
	/**
	 * Saved by onSignIn so that the register request made after error 108 can reuse the same
	 * token, email and provider.
	 */
	public String oauthToken;
	public String oauthEmail;
	public int oauthProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IpCameraRecorderApp.applyLanguage(this);
		setTitle(R.string.login_activity_title);
		setContentView(R.layout.activity_login);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		findViewById(R.id.signInQRCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, LoginQRCodeActivity.class);
				startActivity(intent);
			}
		});

		signInEmailButton = (Button)findViewById(R.id.signInEmail);
		emailField = (EditText)findViewById(R.id.emailEditText);
		passwordField = (EditText)findViewById(R.id.passwordEditText);
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit re-checks both fields. The edited field's text comes from s and the
				// other field is read from its view.
				updateSignInButton(LoginActivity.this, s.toString(), passwordField.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSignInButton(LoginActivity.this, emailField.getText().toString(), s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		signInEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The request is sent first, then the listener and the dialog are added.
				// onForegroundTaskFinished removes the listener and dismisses the dialog.
				IpCameraRecorderApp.webApiLogin(emailField.getText().toString(), passwordField.getText().toString());
				IpCameraRecorderApp.addStatusListener(LoginActivity.this);
				IpCameraRecorderApp.showProgressDialog(LoginActivity.this, getString(R.string.logging_in));
			}
		});
		findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

				builder.setTitle(R.string.enter_email_to_reset_password);
				final EditText text = new EditText(LoginActivity.this);
				text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				builder.setView(text);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						String email = text.getText().toString();
						// The confirmation dialog is shown as soon as the reset request is sent,
						// without waiting for its result.
						IpCameraRecorderApp.webApiResetPassword(email);
						IpCameraRecorderApp.showOptionsDialog(
							LoginActivity.this,
							getString(R.string.password_reset_link_sent) + " " + email,
							null,
							R.string.ok
						);
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				// Skips showing the dialog once the activity is finishing, because the dialog
				// would then have no live window to attach to.
				if (!isFinishing()) {
					builder.show();
				}
			}
		});
		findViewById(R.id.signUpGoogle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
                GoogleSignInHelper googleSignInHelper = IpCameraRecorderApp.googleSignInHelper;
                if (googleSignInHelper != null)
                {
					Intent signInIntent = googleSignInHelper.getSignInIntent();
					// onActivityResult matches request code 1 and routes the result to
					// googleSignInHelper.
					startActivityForResult(signInIntent, 1);
				}
			}
		});

		final LoginButton loginButton = (LoginButton)findViewById(R.id.login_button);
		// Wires up the stock Facebook LoginButton here so the custom button below can fall back to
		// clicking it.
		IpCameraRecorderApp.facebookSignInHelper.setupLoginButton(loginButton, this);
		findViewById(R.id.signUpFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				IpCameraRecorderApp.facebookSignInHelper.signInWithFacebook(new ResultCallback() {
					@Override
					public void onSignIn(String oauthToken, String oauthEmail, int oauthProvider) {
						LoginActivity.this.onSignIn(oauthToken, oauthEmail, oauthProvider);
					}

					@Override
					public void onFail(boolean canceled, String info, int provider) {
						// When the direct Facebook sign-in fails or is cancelled, no error is
						// shown. The stock LoginButton flow is started instead.
						loginButton.performClick();
					}
				});
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

    @Override
    public void onDestroy() {
        // Unregisters on destroy so the app does not call back into an activity that is gone.
        IpCameraRecorderApp.removeStatusListenerLater(this);
        super.onDestroy();
    }

    @Override
    public void onLoginCompleted(final boolean isPremium) {
		AuthUiHelper.notifySignedChanged(this, isPremium);
    }

	@Override
	public void onSignedChanged(final boolean in, final boolean out) {
		IpCameraRecorderApp.log(Log.DEBUG, "LoginActivity", "onSignedChanged - in: " + in + ", out: " + out);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		FacebookSignInHelper facebookSignInHelper = IpCameraRecorderApp.facebookSignInHelper;
        if (facebookSignInHelper != null)
        {
			// Every result goes to the Facebook callback manager first, whatever its request code.
			// That helper is null-checked here, but the Google helper below is not.
			facebookSignInHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			IpCameraRecorderApp.googleSignInHelper.handleSignInResult(data, this);
		}
	}
	
	@Override
	public void onForegroundTaskFinished() {
		final WebApiMobileStatus webApiStatus = IpCameraRecorderApp.getWebApiStatusOrNew();
		IpCameraRecorderApp.log(Log.DEBUG, "LoginActivity", "onForegroundTaskFinished - error code: " + webApiStatus.foregroundErrorCode);
		IpCameraRecorderApp.removeStatusListenerLater(LoginActivity.this);
		IpCameraRecorderApp.dismissProgressDialog();
		// The code is read again rather than taken from webApiStatus. Code 101 is then shown with
		// the message for 107.
		int errorId = IpCameraRecorderApp.getWebApiStatusOrNew().foregroundErrorCode;
		if (errorId == 101)
		{
			errorId = 107;
		}
		if(errorId == 0)
		{
			// On success, the background service is started first when runInBackground is set, and
			// then the app restarts.
			if (IpCameraRecorderApp.globalConfig.runInBackground) {
				MainService.startService(this, "");
			}
			MainActivity.restartApp(this);
		}
		else if (errorId == 108) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(R.string.account_not_exists_create_new_one);
			dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Uses the fields set by the last onSignIn. After an email-only login they
					// still hold earlier values, or null if onSignIn never ran.
					IpCameraRecorderApp.webApiRegisterOAuth(oauthToken, oauthProvider, oauthEmail);
					IpCameraRecorderApp.addStatusListener(LoginActivity.this);
					IpCameraRecorderApp.showProgressDialog(LoginActivity.this, getString(R.string.creating_an_account));
				}
			});
			dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});
			if (!isFinishing())
			{
				Dialog dialog = dialogBuilder.create();
				dialog.show();
			}
		} else {
			// Any other code, for example 107 after the mapping above, shows the ErrorMessages
			// text with only an OK button.
			IpCameraRecorderApp.showOptionsDialog(
				LoginActivity.this,
				ErrorMessages.getMessage(errorId),
				null,
				R.string.ok
			);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSignIn(final String oauthToken, final String oauthEmail, final int oauthProvider) {
		this.oauthToken = oauthToken;
		this.oauthEmail = oauthEmail;
		this.oauthProvider = oauthProvider;
		IpCameraRecorderApp.log(Log.DEBUG, "LoginActivity", "onSignIn: " + oauthEmail + ", provider: " + oauthProvider);
		// The OAuth login reports back through the same onForegroundTaskFinished path as the email
		// login.
		IpCameraRecorderApp.webApiLoginOAuth(oauthToken, oauthProvider, oauthEmail, true);
		IpCameraRecorderApp.addStatusListener(LoginActivity.this);
		IpCameraRecorderApp.showCancellableProgressDialog(LoginActivity.this, getString(R.string.logging_in), false, null);
	}

	@Override
	public void onFail(final boolean canceled, final String info, final int provider) {
		IpCameraRecorderApp.log(Log.DEBUG, "LoginActivity", "onFail - canceled: " + canceled + ", info: " + info + ", provider: " + provider);
		// When info is present, it is added on a new line after the generic failure text.
		IpCameraRecorderApp.showOptionsDialog(
			LoginActivity.this,
			getString(R.string.failed_to_sign_in) + (info != null ? "\n" + info : ""),
			null,
			R.string.ok
		);
	}

	public static void updateSignInButton(LoginActivity activity, String email, String password) {
		activity.signInEmailButton.setEnabled(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() && !password.isEmpty());
	}

}
