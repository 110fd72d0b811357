/*
 * Handles the install-referrer connection result for UseCaseActivity and, when the install came
 * from a QR link, offers to sign in with the account carried in that link. On OK it reads the
 * referrer from activity.installReferrerClient, keeps utm_content only if utm_source equals
 * app_qr, decodes it to JSON with email, a base64 password and a context number, and asks the user
 * before logging in. The last step sets activity.pairingCheckEnabled to false only when that
 * sign-in dialog was shown.
 */
package com.talvovio.ipcamerarecorder;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.talvovio.cameracloud.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerListener implements InstallReferrerStateListener {
    public final UseCaseActivity activity;

    public InstallReferrerListener(UseCaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Stays false for every response code except an OK result whose link holds a non-empty
        // email and password.
        boolean canSkipPairingCheck = false;

        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                String referrerUrl = "";

                try {
                    String referrerStr = activity.installReferrerClient.getInstallReferrer().getInstallReferrer();

                    // Pairs that do not split into exactly two parts are skipped: "a=b=c" gives
                    // three, and "utm_content=" gives one because split drops the trailing empty
                    // part. A repeated utm_content key keeps its last value.
                    String referrerParts[] = referrerStr.split("&");
                    int size = referrerParts.length;
                    boolean queryIdMatch = false;

                    for (int i=0; i < size; i++) {
                        String kvStr = referrerParts[i];

                        String kv[] = kvStr.split("=");
                        if (kv.length == 2) {
                            if (kv[0].equals("utm_source") && kv[1].equals("app_qr")) {
                                queryIdMatch = true;
                            } else if (kv[0].equals("utm_content")) {
                                referrerUrl = kv[1];
                            }
                        }
                    }

                    // The two keys may appear in any order; utm_content is discarded unless
                    // utm_source=app_qr was also present.
                    if (queryIdMatch) {
                        IpCameraRecorderApp.log(Log.DEBUG,"UseCaseActivity","InstallReferrer URL: utm_source = app_qr & utm_content length = "+referrerUrl.length());
                    } else {
                        IpCameraRecorderApp.log(Log.DEBUG,"UseCaseActivity","InstallReferrer URL: no utm_source=app_qr'");
                        referrerUrl = "";
                    }
                } catch (IllegalStateException | RemoteException e) {
                    // A failed read leaves the URL empty, so no decoding follows.
                    IpCameraRecorderApp.log(Log.ERROR,"UseCaseActivity", "InstallReferrer setup failed: " + e.getMessage());
                    referrerUrl = "";
                }

                if (referrerUrl.length() > 0) {
                    // The URL-safe base64 text is decoded by the app helper before it is parsed as
                    // JSON.
                    String decodedReferrerUrl = IpCameraRecorderApp.base64DecodeFromUrl(referrerUrl);
                    try {
                        JSONObject json = new JSONObject(decodedReferrerUrl);

                        String email = json.getString("email");
                        // The password is base64 again inside the JSON; malformed base64 throws
                        // IllegalArgumentException, caught below.
                        String password = new String(Base64.decode(json.getString("password"), Base64.DEFAULT), "UTF-8");
                        // A missing or non-numeric "context" throws JSONException, so no dialog is
                        // shown.
                        int state = json.getInt("context");

                        if (!email.isEmpty() && !password.isEmpty()) {
                            // The link's account is signed in only when the user agrees
                            new AlertDialog.Builder(activity).setTitle(email).setMessage(R.string.install_referrer_sign_in)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On "yes" the login request starts, the activity is
                                            // prepared and a progress view appears; the context
                                            // number is then kept as pairingGuiState.
                                            IpCameraRecorderApp.webApiLogin(email, password);
                                            IpCameraRecorderApp.prepareLogin(activity);
                                            IpCameraRecorderApp.showProgress(activity, activity.getString(R.string.logging_in), false, null);
                                            activity.pairingGuiState = state;
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null).show();
                            // Set as soon as the dialog is shown, so the pairing check is skipped
                            // even if the user answers "no".
                            canSkipPairingCheck = true;
                        }

                        // Logged also when email or password was empty and no dialog appeared.
                        IpCameraRecorderApp.log(Log.DEBUG, "UseCaseActivity", "InstallReferrer signing in: '" + email + "' at context: "+state);
                    } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                        IpCameraRecorderApp.log(Log.ERROR, "UseCaseActivity", "InstallReferrer json failed: " + e.getMessage());
                    }
                }

                // Reached on every OK result, whether or not a sign-in was offered.
                activity.installReferrerClient.endConnection();

                break;

            // These codes are only logged; the pairing check stays enabled.
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                IpCameraRecorderApp.log(Log.DEBUG,"UseCaseActivity","InstallReferrer: FEATURE_NOT_SUPPORTED");
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                IpCameraRecorderApp.log(Log.DEBUG,"UseCaseActivity","InstallReferrer: SERVICE_UNAVAILABLE");
                break;
        }

        // Any response code not listed above also leaves the pairing check enabled.
        activity.pairingCheckEnabled = !canSkipPairingCheck;
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        IpCameraRecorderApp.log(Log.DEBUG,"UseCaseActivity","InstallReferrer: Disconnected");
    }
}
