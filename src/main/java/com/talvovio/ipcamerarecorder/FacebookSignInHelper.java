/*
 * Wraps Facebook SDK login so that a caller receives either onSignIn with the access token and
 * email, or onFail, through a ResultCallback, always tagged with provider code 2. Both an existing
 * valid token (signInWithFacebook) and a login-button success (setupLoginButton) lead into
 * fetchUserDetails. That method runs a Graph "me" request for name and email and stores them in
 * displayName and email before reporting. createCallbackManager must run before setupLoginButton,
 * because the button registers against callbackManager.
 */
package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;

import java.util.Arrays;

public class FacebookSignInHelper {
    public String displayName = "";
    public String email = "";
    public CallbackManager callbackManager;
    public ResultCallback listener;

    public void createCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
    }


    public final void fetchUserDetails(final AccessToken accessToken) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInFacebook", "getUserDetails");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph request failed, and the error text is passed on
                // when the response has one.
                if (object == null) {
                    listener.onFail(false, response.getError() != null ? response.getError().toString() : null, 2);
                    return;
                }
                // optString returns an empty string for a missing field, such as an email the user
                // did not share.
                displayName = object.optString("name");
                email = object.optString("email");
                IpCameraRecorderApp.log(Log.DEBUG, "SignInFacebook", email + ", " + displayName);
                listener.onSignIn(accessToken.getToken(), email, 2);
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void signInWithFacebook(ResultCallback listener) {
        this.listener = listener;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token is treated like having no token, so the caller gets a non-cancel
        // failure with no message.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            fetchUserDetails(accessToken);
        } else {
            listener.onFail(false, null, 2);
        }
    }

    public void setupLoginButton(LoginButton loginButton, final ResultCallback listener) {
        loginButton.setReadPermissions(Arrays.asList("email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // fetchUserDetails reports through the field, not the parameter, so the field must
                // be set first.
                FacebookSignInHelper.this.listener = listener;
                fetchUserDetails(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Passing true marks a user cancel, unlike the false used for errors.
                listener.onFail(true, null, 2);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFail(false, error.toString(), 2);
            }
        });
    }
}
