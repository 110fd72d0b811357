/*
 * Handles barcode results from the ML Kit scanner on the QR login screen. When a frame holds
 * exactly one code, three forms are tried: an https link whose query is base64-decoded, a plain
 * login|password string, and a JSON object with email, a base64 password and a context. A match
 * starts a web API login and shows a progress dialog. Anything else gets an improper-code toast at
 * most once every two seconds. The session's busy flag is cleared at the end.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Base64;

import android.util.Log;
import android.widget.Toast;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.Barcode;
import com.talvovio.cameracloud.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* QR code decoding callback */
public class QrCodeScanHandler implements OnSuccessListener {
    public final LoginSession loginState;

    public QrCodeScanHandler(LoginSession scanState) {
        loginState = scanState;
    }

    @Override
    public void onSuccess(Object o) {
        // The result is cast to a barcode list without a check; an empty list goes straight to
        // clearing busy.
        List<Barcode> results = (List<Barcode>) o;
        // Stays true unless a login starts, and decides whether the improper-code toast appears.
        boolean skip = true;
        if (!results.isEmpty()) {
            List<String> items = new ArrayList<>();
            for (Barcode result : results) {
                String resultStr = result.getRawValue();
                items.add(resultStr);
            }

            final LoginQRCodeActivity activity = (LoginQRCodeActivity) loginState.activity;
            // Results are ignored while the session has no screen.
            if (activity != null) {
                if (items.size() == 1) {
                    String code = items.get(0);
                    if (code.indexOf("https://") == 0) {
                        // Only a link that splits into exactly two parts on '?' is decoded. Any
                        // other https link becomes an empty code, which matches no form below and
                        // reaches the toast without a second log line.
                        String[] list = code.split("\\?");
                        if (list.length == 2) {
                            code = IpCameraRecorderApp.base64DecodeFromUrl(list[1]);
                            IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Scanned: universal QR (https://...?...)");
                        } else {
                            IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Scanned: general universal QR (https://...)");
                            code = "";
                        }
                    }
                    String[] list = code.split("\\|");
                    // Example: 'a@b|pw' splits into 'a@b' and 'pw' and passes. A password
                    // containing '|' gives three parts and fails, and a JSON text is excluded by
                    // the '{' test.
                    if (list.length == 2 &&
                            list[0].contains("@") && !list[0].contains("{")) {
                        IpCameraRecorderApp.webApiLogin(list[0], list[1]);
                        IpCameraRecorderApp.resetLoginState(activity);
                        IpCameraRecorderApp.showCancellableProgressDialog(activity, activity.getString(R.string.logging_in), false, null);
                        // Set together with skip = false once a login has started.
                        activity.scanDialogShown = true;
                        skip = false;
                        IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Scanned: simple QR (login|password)");
                    } else {
                        if (code.indexOf("{") == 0) {
                            try {
                                JSONObject json = new JSONObject(code);
                                String email = json.getString("email");
                                // A bad base64 value makes decode throw IllegalArgumentException,
                                // which is caught below along with the encoding error.
                                byte[] bytes = Base64.decode(json.getString("password"), Base64.DEFAULT);
                                String password = new String(bytes, "UTF-8");
                                int role = json.getInt("context");
                                if (!email.isEmpty() && !password.isEmpty()) {
                                    // Context 1 requests camera mode; any other value leaves it
                                    // off. A missing key makes getString or getInt throw
                                    // JSONException.
                                    boolean becomeCamera = (role == 1);
                                    activity.cameraModeRequested = becomeCamera;

                                    IpCameraRecorderApp.webApiLogin(email, password);
                                    IpCameraRecorderApp.resetLoginState(activity);
                                    IpCameraRecorderApp.showCancellableProgressDialog(activity, activity.getString(R.string.logging_in), false, null);
                                    activity.scanDialogShown = true;
                                    skip = false;
                                    IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Scanned: json QR, signing in: '" + email + "' at context: " + role);
                                } else {
                                    IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Scanned: unknown json code");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IpCameraRecorderApp.log(Log.ERROR, "LoginQRCodeActivity", e.getMessage());
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                e.printStackTrace();
                                IpCameraRecorderApp.log(Log.ERROR, "LoginQRCodeActivity", e.getMessage());
                            }
                        } else {
                            if (!code.isEmpty()) {
                                IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Scanned: unknown code");
                            }
                        }
                    }

                    // Example: a bad scan at 1000 ms shows the toast and records 1000. Another at
                    // 2500 stays silent, since 1500 is not over 2000, and one at 3100 shows it
                    // again.
                    long millis = new Date().getTime();
                    if (skip && (millis - activity.lastScanMillis > 2000)) {
                        ToastUtils.show(IpCameraRecorderApp.getAppContext(),
                                activity.getString(R.string.improper_code),
                                Toast.LENGTH_SHORT);
                        activity.lastScanMillis = millis;
                    }
                } else {
                    // Frames with two or more codes are only logged; they get no toast.
                    IpCameraRecorderApp.log(Log.DEBUG, "LoginQRCodeActivity", "Improper code count: " + items.size());
                }
            }
        }
        // Cleared after ignored and empty results too, not only after logins.
        loginState.busy = false;
    }
}
