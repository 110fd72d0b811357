package com.talvovio.ipcamerarecorder;

import android.os.Bundle;
import android.util.Log;

import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class FacebookSignInHelper {
    public String displayName = "";
    public String email = "";
    public j5.c_2 callbackManager;
    public ResultCallback listener;

    public void createCallbackManager() {
        callbackManager = j5.c_2.a_2.a();
    }


    public final void fetchUserDetails(com.facebook.a_2 accessToken) {
        IpCameraRecorderApp.log(Log.DEBUG, "SignInFacebook", "getUserDetails");
        com.facebook.g_2 request = com.facebook.g_2.m(accessToken, new com.facebook.g_2.e_2() {});

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name, email");
        request.w(parameters);
        request.e();
    }

    public void signInWithFacebook(ResultCallback listener) {
        this.listener = listener;
        com.facebook.a_2 accessToken = com.facebook.a_2.b();
        boolean isLoggedIn = accessToken != null && !accessToken.d();
        if (isLoggedIn) {
            fetchUserDetails(accessToken);
        } else {
            listener.onResult(false, null, 2);
        }
    }

    public void setupLoginButton(LoginButton loginButton, ResultCallback listener) {
        loginButton.setReadPermissions(Arrays.asList("email"));
        loginButton.m(callbackManager, new j5.f_2<f6.g_2>() {});
    }
}
