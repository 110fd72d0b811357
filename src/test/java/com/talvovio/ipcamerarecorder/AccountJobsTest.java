/*
 * Robolectric tests that drive the sign-in, sign-up, session, pairing, push and message screens
 * through their widgets, with the web API answering from StandInCloud. settle gives the background
 * work real time and runs what it posts to the paused main looper, and the tests call it after
 * every action that reaches the cloud. The helper account creates an account through the sign-up
 * screen and signs out, so most tests begin signed out with a known account. Assertions read the
 * status flags, the latest dialog text, intents the screens started, and StandInCloud.db.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvovio.cameracloud.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs (issue 10) as a user runs them, against the core stand-in's cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * The shared account for the tests; its password is long enough for the 8-character minimum
     * that sign-up enforces.
     */
    static final String EMAIL = "user@mail.example", PASSWORD = "secret123";

    // Lets the cloud's worker answer and its status changes reach the listeners
    static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms real sleep give another thread about 1 s to answer, and idling
        // the main looper by the same steps runs the callbacks it posted; an answer slower than
        // that would be missed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static WebApiMobileStatus status() {
        return IpCameraRecorderApp.getWebApiStatusOrNew();
    }

    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; idling afterwards runs
        // anything the screen posted while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static Intent withEmail(Class<?> type, String email) {
        // The email screens read their address from the EMAIL extra.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("EMAIL", email);
    }

    // An account made through the sign-up screen, then signed out
    static void account(String email, String password) throws InterruptedException {
        SignUpEmailPasswordActivity signUp = start(SignUpEmailPasswordActivity.class, withEmail(SignUpEmailPasswordActivity.class, email));
        signUp.passwordField.setText(password);
        signUp.confirmPasswordField.setText(password);
        // A successful sign-up both creates the account and signs in, which the next check
        // confirms.
        signUp.signUpButton.performClick();
        settle();
        assertTrue(status().signedIn);
        // Logging out leaves the account stored in the cloud for the rest of the test.
        IpCameraRecorderApp.webApiLogout(true);
        settle();
    }

    static String decodeQr(ImageView view) throws Exception {
        // Reads the shown bitmap back into ARGB pixels and decodes it with ZXing's reader, so the
        // test checks what a scanner would read rather than the text that was encoded.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    // A 640x480 NV21 camera frame showing the text as a QR code
    static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 stores 640×480 luma bytes followed by half-size interleaved chroma, 460800 bytes in
        // all; filling everything with 128 makes the chroma neutral.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // The 400×400 code is centred: x 120..519 and y 40..439, because (640-400)/2 = 120
                // and (480-400)/2 = 40.
                int qx = x - 120, qy = y - 40;
                boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && m.get(qx, qy);
                // Dark modules get video-range black luma 16 and everything else white 235, giving
                // the binarizer strong contrast.
                nv21[y * 640 + x] = (byte) (dark ? 16 : 235);
            }
        return nv21;
    }

    @Test
    public void emailSignInShowsEachError() throws Exception {
        // Covers the email probe, a wrong password, an unknown account, the sign-up rules and a
        // request that outlives its screen.
        account(EMAIL, PASSWORD);
        // the e-mail probe leads a known account to the password screen, an unknown one to sign-up
        SignInEmailActivity probe = start(SignInEmailActivity.class);
        probe.emailField.setText(EMAIL);
        probe.continueButton.performClick();
        settle();
        // getNextStartedActivity removes the intent it returns, so the second probe below sees
        // only its own result.
        Intent next = shadowOf(probe).getNextStartedActivity();
        assertEquals(SignInEmailPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("EMAIL"));
        probe.emailField.setText("new@mail.example");
        probe.continueButton.performClick();
        settle();
        assertEquals(SignUpEmailPasswordActivity.class.getName(), shadowOf(probe).getNextStartedActivity().getComponent().getClassName());
        // Probing an address never signs in.
        assertTrue(status().signedOut);

        // Reuses the intent the probe started, so the password screen receives the EMAIL extra
        // from the probe.
        SignInEmailPasswordActivity signIn = start(SignInEmailPasswordActivity.class, next);
        signIn.passwordField.setText("wrong-one");
        signIn.signInButton.performClick();
        settle();
        assertEquals(text(R.string.error_wrong_password), latestMessage());
        signIn = start(SignInEmailPasswordActivity.class, withEmail(SignInEmailPasswordActivity.class, "nobody@mail.example"));
        signIn.passwordField.setText(PASSWORD);
        signIn.signInButton.performClick();
        settle();
        assertEquals(text(R.string.error_account_not_found), latestMessage());

        // sign-up: at least 8 characters, confirmed; an existing account is refused
        SignUpEmailPasswordActivity signUp = start(SignUpEmailPasswordActivity.class, withEmail(SignUpEmailPasswordActivity.class, EMAIL));
        // Seven characters keep the button disabled even when both fields match.
        signUp.passwordField.setText("1234567");
        signUp.confirmPasswordField.setText("1234567");
        assertFalse(signUp.signUpButton.isEnabled());
        // Eight characters with a confirmation that does not match still keep it disabled and show
        // the mismatch view.
        signUp.passwordField.setText("12345678");
        assertFalse(signUp.signUpButton.isEnabled());
        assertEquals(View.VISIBLE, signUp.passwordMismatchView.getVisibility());
        signUp.confirmPasswordField.setText("12345678");
        assertTrue(signUp.signUpButton.isEnabled());
        signUp.signUpButton.performClick();
        settle();
        assertEquals(text(R.string.error_account_exists), latestMessage());
        // A refused sign-up leaves the phone signed out.
        assertFalse(status().signedIn);

        // a screen closed while its request runs hears no answer
        org.robolectric.android.controller.ActivityController<SignInEmailActivity> closed = Robolectric.buildActivity(SignInEmailActivity.class).setup();
        closed.get().emailField.setText(EMAIL);
        // Started intents go into one queue for the whole application, so clearing it stops an
        // intent left over from earlier steps from failing the final null check.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        closed.get().continueButton.performClick();
        // The screen is destroyed before settle, so the answer comes after it is gone and must
        // start nothing.
        closed.destroy();
        settle();
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void sessionSurvivesRestartAndLogoutEndsIt() throws Exception {
        account(EMAIL, PASSWORD);
        SignInEmailPasswordActivity signIn = start(SignInEmailPasswordActivity.class, withEmail(SignInEmailPasswordActivity.class, EMAIL));
        signIn.passwordField.setText(PASSWORD);
        signIn.signInButton.performClick();
        settle();
        assertTrue(status().signedIn);
        // A new push token marks the first device in the core's device set as one that receives
        // notifications.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("token-1");
        assertTrue(TalvoVioCore.getDeviceSet(false).devices[0].receiveNotifications);

        // a new process: the core starts again from its files
        Thread.sleep(300);
        // Clearing the core's context and calling onCreate again acts as a fresh process start.
        // Right afterwards the status is not signed out, and after settle the stored session is
        // signed in again.
        TalvoVioCore.context = null;
        ((IpCameraRecorderApp) RuntimeEnvironment.getApplication()).onCreate();
        assertFalse(status().signedOut);
        settle();
        assertTrue(status().signedIn);
        assertEquals(EMAIL, IpCameraRecorderApp.getWebApiSession().userEmail);

        MainActivity main = start(MainActivity.class);
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_more);
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.moreListView);
        // Logout is expected to be the last item of the More list, and its label is checked before
        // the click.
        int logout = list.getAdapter().getCount() - 1;
        assertEquals(text(R.string.menu_logout), list.getAdapter().getItem(logout).toString());
        shadowOf(list).performItemClick(logout);
        settle();
        assertTrue(status().signedOut);
        assertFalse(status().signedIn);
        // Logging out clears the stored push token in the cloud's db.
        assertEquals("", StandInCloud.db.optString("pushToken"));
        Intent next;
        // Drains started intents until SignInActivity appears, because the screen may start others
        // first; reaching null means it never started.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(SignInActivity.class.getName()));
        assertNotNull(next);
    }

    @Test
    public void resetPasswordIsConfirmedAndRecorded() throws Exception {
        // No account is created first, so the reset goes to an address the cloud does not know and
        // is still confirmed and recorded.
        SignInEmailPasswordActivity signIn = start(SignInEmailPasswordActivity.class, withEmail(SignInEmailPasswordActivity.class, EMAIL));
        signIn.findViewById(R.id.forgotPassword).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by type, depth first over its views.
        android.widget.EditText input = find(ask.getWindow().getDecorView(), android.widget.EditText.class);
        input.setText("forgot@mail.example");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The confirmation is the link-sent text followed by a space and the entered address.
        assertEquals(text(R.string.password_reset_link_sent) + " forgot@mail.example", latestMessage());
        assertEquals("forgot@mail.example", StandInCloud.db.getJSONArray("passwordResets").getJSONObject(0).getString("email"));
    }

    /**
     * Depth-first search that checks the root before its children in order and returns the first
     * view of the wanted type, or null when none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void googleSignInReachesCloudAndOffersAccount() throws Exception {
        SignInActivity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.continueWithGoogle).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        // Request code 1 is how the screen tells the Google sign-in result apart.
        assertEquals(1, request.requestCode);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "google-token", "g@mail.example", "G User", null, null, null,
                Long.MAX_VALUE / 1000, "g", new HashSet<>());
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        settle();
        // an unknown identity: "create account?"
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // An identity the cloud does not know gets the create-account question instead of a
        // sign-in.
        assertEquals(text(R.string.account_not_exists_create_new_one), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(status().signedIn);
        // Accepting creates the account and signs in with oAuthProvider 1 for this Google sign-in.
        assertEquals(1, status().oAuthProvider);
        assertEquals("g@mail.example", IpCameraRecorderApp.getWebApiSession().userEmail);
    }

    @Test
    public void facebookButtonStartsLoginAndHearsItsResult() throws Exception {
        SignInActivity signIn = start(SignInActivity.class);
        signIn.findViewById(R.id.continueWithFacebook).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        // The button opens the SDK's FacebookActivity for a result.
        assertEquals(com.facebook.FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        // Facebook's screen answers that the user backed out
        Object loginRequest = request.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The SDK's createCancelResult is reached by reflection and applied to the request the
        // button put in the intent, so the screen gets the same cancel result a user backing out
        // would give.
        java.lang.reflect.Method cancel = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createCancelResult",
                Class.forName("com.facebook.login.LoginClient$Request"), String.class);
        cancel.setAccessible(true);
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) cancel.invoke(null, loginRequest, "canceled")));
        ShadowLooper.idleMainLooper();
        // A cancelled login shows failed_to_sign_in.
        assertEquals(text(R.string.failed_to_sign_in), latestMessage());
    }

    @Test
    public void olderFlowRegistersAndShowsPairingCode() throws Exception {
        account(EMAIL, PASSWORD);
        IpCameraRecorderApp.getSystemState(); // as MainActivity.onResume reads it
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.agreeAndContinueButton).performClick();
        // Agreeing stores termsAccepted and leads on to SignInUpActivity.
        assertTrue(IpCameraRecorderApp.globalConfig.termsAccepted);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SignInUpActivity.class.getName(), next.getComponent().getClassName());
        SignInUpActivity hub = start(SignInUpActivity.class, next);
        hub.findViewById(R.id.loginButton).performClick();
        LoginActivity login = start(LoginActivity.class, shadowOf(hub).getNextStartedActivity());
        login.emailField.setText(EMAIL);
        login.passwordField.setText(PASSWORD);
        login.signInEmailButton.performClick();
        settle();
        assertTrue(status().signedIn);
        IpCameraRecorderApp.webApiLogout(true);
        settle();

        hub.findViewById(R.id.registerButton).performClick();
        // REGISTER_ON_FINISH is added by the test to the intent the hub started.
        Intent register = shadowOf(hub).getNextStartedActivity().putExtra("REGISTER_ON_FINISH", true);
        RegisterActivity reg = start(RegisterActivity.class, register);
        reg.emailEditText.setText("second@mail.example");
        reg.passwordEditText.setText("another1");
        reg.signUpButton.performClick();
        settle();
        assertTrue(status().signedIn);
        next = shadowOf(reg).getNextStartedActivity();
        // Registering opens IntroActivity, whose second page holds the pairing code.
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = start(IntroActivity.class, next);
        intro.pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ImageView code = intro.tutorialFragments[1].getView().findViewById(R.id.qrCodeImageView);
        // This older intro page encodes the email and password joined by a bar, not the JSON form
        // that QRCodeActivity shows.
        assertEquals("second@mail.example|another1", decodeQr(code));
    }

    @Test
    public void pairingCodeSignsInAnotherPhone() throws Exception {
        account(EMAIL, PASSWORD);
        IpCameraRecorderApp.webApiLogin(EMAIL, PASSWORD);
        settle();
        // Context 2 goes in through QR_CODE_CONTExT and must come back out of the decoded JSON.
        QRCodeActivity show = start(QRCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class).putExtra("QR_CODE_CONTExT", 2));
        String shown = decodeQr(show.findViewById(R.id.qrCodeImageView));
        JSONObject json = new JSONObject(shown);
        assertEquals(EMAIL, json.getString("email"));
        // Base64 flag 0 is DEFAULT, which also decodes text written with NO_WRAP.
        assertEquals(PASSWORD, new String(Base64.decode(json.getString("password"), 0), StandardCharsets.UTF_8));
        assertEquals(2, json.getInt("context"));
        IpCameraRecorderApp.webApiLogout(true);
        settle();

        // The scanner needs the camera permission and a back camera registered with ShadowCamera
        // before it can open one.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        LoginQRCodeActivity scan = start(LoginQRCodeActivity.class);
        // The surface callbacks are called by hand; after surfaceChanged the activity must hold an
        // open camera.
        scan.surfaceCreated(scan.surfaceView.getHolder());
        scan.surfaceChanged(scan.surfaceView.getHolder(), 0, 640, 480);
        assertNotNull(scan.camera);
        String universal = "https://app.example/pair?" + Base64.encodeToString(shown.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        // Three forms are accepted: the JSON as shown, email and password joined by a bar, and the
        // JSON as URL-safe Base64 after a pairing link. Each must sign in, and the logout after it
        // resets for the next form.
        for (String code : new String[] { shown, EMAIL + "|" + PASSWORD, universal }) {
            // Clearing scanDialogShown lets the next frame be handled.
            scan.scanDialogShown = false;
            shadowOf(scan.camera).invokePreviewCallback(frame(code));
            settle();
            assertTrue(code, status().signedIn);
            IpCameraRecorderApp.webApiLogout(true);
            settle();
        }
        // Text that is not a pairing code, and a JSON whose password field is not the account's
        // Base64 password, must both show improper_code and leave the phone signed out.
        for (String code : new String[] { "not a pairing code", "{\"email\":\"" + EMAIL + "\",\"password\":\"A\",\"context\":2}" }) {
            scan.scanDialogShown = false;
            // lastScanMillis is reset together with the dialog flag, so no state from the previous
            // frame carries over to the rejected code.
            scan.lastScanMillis = 0;
            ShadowToast.reset();
            shadowOf(scan.camera).invokePreviewCallback(frame(code));
            settle();
            assertEquals(code, text(R.string.improper_code), ShadowToast.getTextOfLatestToast());
            assertFalse(status().signedIn);
        }
    }

    @Test
    public void nearbyPhoneAndInstallReferrerSignIn() throws Exception {
        account(EMAIL, PASSWORD);
        // Fills the core's discovered pairing device with the account and GUI state 2, which makes
        // UseCaseActivity offer to sign in as that phone.
        TalvoVioCore.system.pairingDeviceName = "Phone";
        TalvoVioCore.system.pairingDeviceUserEmail = EMAIL;
        TalvoVioCore.system.pairingDeviceUserPassword = PASSWORD;
        TalvoVioCore.system.pairingDeviceGuiState = 2;
        UseCaseActivity useCase = start(UseCaseActivity.class);
        // 500 ms of main-looper time lets the screen run its pairing check and show the offer.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.discovered_other_phone), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(status().signedIn);
        IpCameraRecorderApp.webApiLogout(true);
        settle();

        final Bundle details = new Bundle();
        String pairing = new JSONObject().put("email", EMAIL).put("password", Base64.encodeToString(PASSWORD.getBytes(), Base64.NO_WRAP))
                .put("context", 2).toString();
        // The referrer carries the pairing JSON in utm_content as unpadded URL-safe Base64, with
        // utm_source app_qr.
        details.putString("install_referrer", "utm_source=app_qr&utm_content="
                + Base64.encodeToString(pairing.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        // This client is always ready and answers with the referrer bundle above.
        useCase.installReferrerClient = new com.android.installreferrer.api.InstallReferrerClient() {
            public boolean isReady() { return true; }
            public void startConnection(com.android.installreferrer.api.InstallReferrerStateListener l) { }
            public void endConnection() { }
            public com.android.installreferrer.api.ReferrerDetails getInstallReferrer() {
                return new com.android.installreferrer.api.ReferrerDetails(details);
            }
        };
        // Response code 0 is InstallReferrerResponse.OK.
        new InstallReferrerListener(useCase).onInstallReferrerSetupFinished(0);
        settle();
        // The referrer alone does not sign in; the user must first accept the
        // install_referrer_sign_in question.
        assertFalse(status().signedIn);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.install_referrer_sign_in), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(status().signedIn);
        // After the referrer sign-in, pairingCheckEnabled is off.
        assertFalse(useCase.pairingCheckEnabled);
    }

    @Test
    public void messagesListSendAndBadge() throws Exception {
        account(EMAIL, PASSWORD);
        IpCameraRecorderApp.webApiLogin(EMAIL, PASSWORD);
        settle();
        MessageActivity messages = start(MessageActivity.class);
        settle();
        messages.messageInput.setText("Hello");
        messages.findViewById(R.id.sendImageButton).performClick();
        // message_sent is shown right after the click; dismissing it and settling leaves one item
        // in the conversation list.
        assertEquals(text(R.string.message_sent), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, messages.conversationList.getAdapter().getItemCount());

        // with an image picked from the gallery and the log attached
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        messages.findViewById(R.id.attachImageButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(messages).getNextStartedActivityForResult();
        // Receiving the picked Uri makes the attached preview visible.
        shadowOf(messages).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, messages.attachedPreview.getVisibility());
        messages.attachLogCheckBox.setChecked(true);
        messages.messageInput.setText("With a picture");
        messages.findViewById(R.id.sendImageButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Index 1 is the second message sent, the one with the picture; its stored image file is
        // non-empty and a log path is recorded.
        JSONObject sent = StandInCloud.account(EMAIL).getJSONArray("messages").getJSONObject(1);
        assertTrue(new File(sent.getString("imagePath")).length() > 0);
        assertFalse(sent.getString("logPath").isEmpty());
        // After a message is sent, the input is empty again.
        assertEquals("", messages.messageInput.getText().toString());

        // a new_message push puts the unread count on More
        MainActivity main = start(MainActivity.class);
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
                .addData("type", "new_message").addData("title", "Support").addData("body", "Answer").build());
        ShadowLooper.idleMainLooper();
        // The badge is a child view of the More item in the bottom navigation.
        TextView badge = main.bottomNavigation.findViewById(R.id.bottom_action_more).findViewById(R.id.badge);
        assertEquals("1", badge.getText().toString());
    }

    /**
     * Drains every intent the activity started, in order, so a later call sees only intents
     * started after it.
     */
    static List<String> opened(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    // Signed in, terms accepted, this phone's camera added
    static void signInWithPhoneCamera() throws Exception {
        account(EMAIL, PASSWORD);
        IpCameraRecorderApp.webApiLogin(EMAIL, PASSWORD);
        settle();
        IpCameraRecorderApp.globalConfig.termsAccepted = true;
        // setGlobalConfig stores the changed termsAccepted flag.
        IpCameraRecorderApp.setGlobalConfig(IpCameraRecorderApp.globalConfig);
        IpCameraRecorderApp.addInternalCamera(640, 480, 10, 0, 1);
    }

    @Test
    public void pushNotificationsOpenTheirScreens() throws Exception {
        signInWithPhoneCamera();
        IpCameraRecorderApp.refreshCameraList();
        int cameraId = IpCameraRecorderApp.cameras.get(0).cameraId;
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push type paired with the screen that its notification click must open through
        // MainActivity.
        String[][] pushes = {
                { "motion_detected", CameraPreviewActivity.class.getName() },
                { "event_recorded", EventPlayerActivity.class.getName() },
                { "new_message", MessageActivity.class.getName() },
        };
        for (String[] push : pushes) {
            service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", push[0]).addData("title", "T")
                    .addData("body", "B").addData("camera_id", "" + cameraId).addData("timestamp", "1000").build());
            Intent click = null;
            // Finds the notification whose saved content intent carries this push's type; if
            // several match, the last one wins.
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (push[0].equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("type")))
                    click = shadowOf(n.contentIntent).getSavedIntent();
            MainActivity main = start(MainActivity.class, click);
            // Starting MainActivity with the click intent must open the paired screen.
            assertTrue(push[0], opened(main).contains(push[1]));
        }
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "info").addData("title", "Info").addData("body", "Text").build());
        // Three typed pushes plus the info push make four notifications, so the info push is shown
        // too and none replaced another.
        assertEquals(4, shadowOf(nm).size());
    }

    @Test
    public void notificationClickWaitsForTheSession() throws Exception {
        signInWithPhoneCamera();
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
                .addData("type", "new_message").addData("title", "T").addData("body", "B").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // the app starts from the click while its stored session is still signing in
        Thread.sleep(300);
        TalvoVioCore.context = null;
        ((IpCameraRecorderApp) RuntimeEnvironment.getApplication()).onCreate();
        assertFalse(status().signedIn);
        MainActivity main = start(MainActivity.class, click);
        settle();
        assertTrue(status().signedIn);
        assertTrue(opened(main).contains(MessageActivity.class.getName()));
    }

    @Test
    public void listenersHearEachStepInOrder() throws Exception {
        final List<String> heard = new ArrayList<>();
        AuthStateListener listener = new AuthStateListener() {
            // foregroundErrorCode is read when each task finishes, so every entry records the code
            // of the task that just ended.
            public void onForegroundTaskFinished() { heard.add("task " + status().foregroundErrorCode); }
            public void onSignedChanged(boolean in, boolean out) { heard.add("signed " + in + " " + out); }
            public void onLoginCompleted(boolean premium) { heard.add("completed " + premium); }
        };
        IpCameraRecorderApp.addStatusListener(listener);
        IpCameraRecorderApp.webApiRegister(EMAIL, "");
        settle();
        IpCameraRecorderApp.webApiRegister(EMAIL, PASSWORD);
        settle();
        IpCameraRecorderApp.webApiLogout(true);
        settle();
        IpCameraRecorderApp.webApiLogin(EMAIL, "bad");
        settle();
        IpCameraRecorderApp.webApiLoginOAuth("t", 2, "fb@mail.example", true);
        settle();
        IpCameraRecorderApp.webApiRegisterOAuth("t", 2, EMAIL);
        settle();
        // Traced in call order: registering with an empty password ends with 105; the real
        // registration ends with 0, signs in and completes without premium; logout signs out with
        // no task entry; the bad login gives 107; the OAuth login with provider 2 gives 108; and
        // the OAuth registration for an address that already has an account gives 109.
        assertEquals("[task 105, task 0, signed true false, completed false, signed false true, task 107, task 108, task 109]", heard.toString());
        assertEquals(text(R.string.error_auth_failed), ErrorMessages.getMessage(101));
        // 109 is the code the last call produced, and it maps to the OAuth account-exists text.
        assertEquals(text(R.string.error_oauth_account_exists), ErrorMessages.getMessage(109));
    }
}
