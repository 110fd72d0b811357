package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.talvovio.cameracloud.R;

public class GoogleSignInHelper {
    public a7.a_2 signInClient;
    public String displayName = "";
    public String email = "";
    public ResultCallback listener;

    public void createSignInClient() {
        Context appContext = IpCameraRecorderApp.getAppContext();
        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.o);
        builder.c(IpCameraRecorderApp.getAppContext().getString(R.string.server_webapi_client_id));
        builder.b();
        signInClient = com.google.android.gms.auth.api.signin.a_2.a(appContext, builder.a());
    }

    public Intent getSignInIntent() {
        return signInClient.b();
    }

    public void handleSignInResult(Intent data, ResultCallback listener) {
        this.listener = listener;
        com.google.android.gms.tasks.c_2<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.b(data);
        try {
            GoogleSignInAccount account = task.n(ApiException.class);

            displayName = account.s();
            email = account.r();
            IpCameraRecorderApp.log(Log.DEBUG, "SignInGoogle", account.r() + ", " + account.s() + ", " + account.t());
            this.listener.onSignedIn(account.t(), account.s(), 1);
        } catch (ApiException e) {
            IpCameraRecorderApp.log(Log.WARN, "SignInGoogle", "signInResult:failed code=" + e.a());
            this.listener.onResult(false, e.toString(), 1);
        }
    }


}
