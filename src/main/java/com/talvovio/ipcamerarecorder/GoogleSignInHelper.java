/*
 * Drives Google sign-in through Play services and reports results through a ResultCallback tagged
 * with provider code 1. createSignInClient builds a client that asks for an ID token for the
 * configured server client id, plus the email. getSignInIntent gives the intent to launch, and
 * handleSignInResult turns the returned intent into onSignIn with the ID token and email, or into
 * onFail. createSignInClient must run before getSignInIntent or logout, because both use
 * signInClient.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.talvovio.cameracloud.R;

public class GoogleSignInHelper {
    public GoogleSignInClient signInClient;
    public String displayName = "";
    public String email = "";
    public ResultCallback listener;

    public void createSignInClient() {
        Context appContext = IpCameraRecorderApp.getAppContext();
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The ID token requested here is the credential later passed to onSignIn.
        builder.requestIdToken(IpCameraRecorderApp.getAppContext().getString(R.string.server_webapi_client_id));
        builder.requestEmail();
        signInClient = GoogleSignIn.getClient(appContext, builder.build());
    }

    public Intent getSignInIntent() {
        return signInClient.getSignInIntent();
    }

    public void handleSignInResult(Intent data, ResultCallback listener) {
        this.listener = listener;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed, and the catch below turns that
            // into a non-cancel failure.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            displayName = account.getDisplayName();
            email = account.getEmail();
            IpCameraRecorderApp.log(Log.DEBUG, "SignInGoogle", account.getEmail() + ", " + account.getDisplayName() + ", " + account.getIdToken());
            this.listener.onSignIn(account.getIdToken(), account.getEmail(), 1);
        } catch (ApiException e) {
            IpCameraRecorderApp.log(Log.WARN, "SignInGoogle", "signInResult:failed code=" + e.getStatusCode());
            this.listener.onFail(false, e.toString(), 1);
        }
    }

    public void logout(Activity activity) {
        // The sign-out result is ignored, and registering with the activity ties the listener to
        // the activity's lifecycle.
        signInClient.signOut().addOnCompleteListener(activity, new NoOpCompleteListener(this));
    }
}
