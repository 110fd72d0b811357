/*
 * Builds a JSON text with the signed-in email, the password as Base64 of its UTF-8 bytes, and the
 * pairing context from QR_CODE_CONTExT, which is 0 when the extra is absent. It then shows that
 * text as a QR code whose side is 60% of the screen's shorter side. If the JSON cannot be built,
 * the code falls back to the email and the password joined by a bar.
 */
package com.talvovio.ipcamerarecorder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.talvovio.cameracloud.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import base.AppBaseActivity;

// Pairing: shows the signed-in account as a QR code for another phone's LoginQRCodeActivity to scan.
// QR_CODE_CONTExT 1 (add a phone camera) makes the scanning phone a camera after its login.
public class QRCodeActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);

        int pairingContext = getIntent().getIntExtra("QR_CODE_CONTExT", 0);

        setTitle(R.string.pair_device_title);
        getActionBarHelper().setHomeUpEnabled(true);
        getActionBarHelper().setShowHomeEnabled(true);

        setContentView(R.layout.activity_qr_code);

        WebApiMobileSession session = IpCameraRecorderApp.getWebApiSession();
        String text;
        try {
            JSONObject json = new JSONObject();
            json.put("email", session.userEmail);
            // NO_WRAP keeps the Base64 text on a single line inside the JSON value.
            json.put("password", Base64.encodeToString(session.userPassword.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            json.put("context", pairingContext);
            text = json.toString();
        } catch (JSONException e) {
            IpCameraRecorderApp.log(Log.ERROR, "QRCodeActivity", e.getMessage());
            text = session.userEmail + "|" + session.userPassword;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080x1920 display gives min(1080, 1920) × 0.6 = 648 pixels per side.
        int qrCodeSize = (int)((double)Math.min(dm.widthPixels, dm.heightPixels) * 0.6);
        // createBitmap returns null if encoding fails, and setImageBitmap then leaves the view
        // empty.
        Bitmap bitmap = new QrCodeGenerator(text, null, "TEXT_TYPE", qrCodeSize).createBitmap();

        ImageView iv = findViewById(R.id.qrCodeImageView);
        iv.setImageBitmap(bitmap);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
