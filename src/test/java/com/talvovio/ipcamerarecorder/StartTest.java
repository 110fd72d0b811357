/*
 * Drives the app under Robolectric through its start paths and checks which screen each one ends
 * on. The tests chain screens with `next`, which takes the intent the last activity started from
 * the shadow application and builds that activity from it. `waitFor` polls, sleeping and draining
 * the main looper, until background sign-up or config work has posted its result. The tests share
 * static `IpCameraRecorderApp` state and the files dir. The second test depends on `cloud.json`
 * and `cameras.json` being written before it simulates a new process. The third test opens many
 * screens with hand-built extras and collects their failures so it can assert once at the end.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talvovio.cameracloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The app's start: the first run through use case and sign-up to the camera list, the second start, every screen
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // Lets the cloud stand-in's worker answer and runs what it posts to the main thread
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about five seconds in all; each pass idles
        // the main looper so that callbacks posted from worker threads run on the test thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    // Opens the activity that the app started last, as the system would
    static <T extends Activity> T next(Class<T> type) {
        // `getNextStartedActivity` removes the intent from the queue, so each start can be taken
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        // Compares class names, so a start of the wrong screen fails with both names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the activity with the started intent so it sees the extras it was sent, and runs
        // it through `setup` to the resumed state.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during creation and resume before the caller inspects views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // The empty list shows the hint of the use case: pair a phone (this one is the camera) or add a camera
    static void showsEmptyCameraList(MainActivity main, boolean pairHint) {
        // Looks the fragment up by its tag; any other tag gives null, and the assertion below
        // fails.
        CameraListFragment list = (CameraListFragment) main.getSupportFragmentManager().findFragmentByTag("CameraListFragment");
        assertNotNull(list);
        assertTrue(IpCameraRecorderApp.cameras.isEmpty());
        // Exactly one hint layout must be visible: the pair layout when `pairHint` is true, the
        // add-camera layout otherwise.
        assertEquals(pairHint, list.pairPhoneLayout.getVisibility() == View.VISIBLE);
        assertEquals(!pairHint, list.addCameraLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Any failure, including a file that has not been written yet, yields an empty result, so
     * polling callers simply keep waiting.
     */
    static String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void firstStartSignsUpAndShowsCameraList() throws Exception {
        // On a fresh install the main screen forwards to the use-case screen, which `next` picks
        // up below.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        UseCaseActivity useCase = next(UseCaseActivity.class);
        useCase.findViewById(R.id.useInternalCameraButton).performClick();
        SignInActivity signIn = next(SignInActivity.class);
        signIn.findViewById(R.id.continueWithEmail).performClick();

        SignInEmailActivity email = next(SignInEmailActivity.class);
        ((EditText) email.findViewById(R.id.emailEditText)).setText("new.user@example.com");
        assertTrue(email.continueButton.isEnabled());
        email.continueButton.performClick();
        // `peek` leaves the intent in the queue so that `next` can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        SignUpEmailPasswordActivity signUp = next(SignUpEmailPasswordActivity.class);
        // The typed address is handed on to the sign-up screen.
        assertEquals("new.user@example.com", signUp.email);
        ((EditText) signUp.findViewById(R.id.passwordEditText)).setText("secret-pass");
        // With only one password field filled, sign-up stays disabled.
        assertFalse(signUp.signUpButton.isEnabled());
        ((EditText) signUp.findViewById(R.id.password2EditText)).setText("secret-pass");
        assertTrue(signUp.signUpButton.isEnabled());
        signUp.signUpButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatusOrNew();
        assertTrue(status.signedIn && status.configReceived);
        assertEquals("new.user@example.com", IpCameraRecorderApp.getWebApiSession().userEmail);
        // A finished sign-up clears the first-run flag.
        assertFalse(IpCameraRecorderApp.getSystemState().firstRun);
        MainActivity main = next(MainActivity.class);
        // Null means the main screen started nothing further, so it did not send the user back
        // into the start screens.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The internal-camera use case was chosen above, so the pair-a-phone hint is expected.
        showsEmptyCameraList(main, true);
    }

    @Test
    public void secondStartFindsAccountSignedIn() throws Exception {
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.termsAccepted = true;
        IpCameraRecorderApp.setGlobalConfig(config);
        // Registers the account directly, without going through the screens.
        IpCameraRecorderApp.webApiRegister("back@example.com", "password1");
        waitFor(() -> IpCameraRecorderApp.getWebApiStatusOrNew().configReceived);
        // Waits until both the session and the cleared first-run flag are on disk, because the
        // restart below starts from those files.
        waitFor(() -> read("cloud.json").contains("session") && read("cameras.json").contains("\"firstRun\":false"));

        // a new process on the same files dir: the core has not run with this application yet
        TalvoVioCore.context = new ContextWrapper(null);
        // Resetting the core context and rerunning `onCreate` simulates a new process; the
        // in-memory status starts without config, as the next line asserts.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(IpCameraRecorderApp.getWebApiStatusOrNew().configReceived);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config arrives again through the saved session.
        waitFor(() -> IpCameraRecorderApp.getWebApiStatusOrNew().configReceived);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(IpCameraRecorderApp.getWebApiStatusOrNew().signedIn);
        assertEquals("back@example.com", IpCameraRecorderApp.getWebApiSession().userEmail);
        // This account came in without the internal-camera use case, so the add-camera hint is
        // expected.
        showsEmptyCameraList(main, false);
    }

    @Test
    public void everyActivityOpensWithItsExtras() throws Exception {
        // Adds one camera and reloads the list so that `cameras.get(0)` gives a real id for the
        // screens that need `CAMERA_ID`.
        IpCameraRecorderApp.addInternalCamera(640, 480, 5, 0, 0);
        IpCameraRecorderApp.refreshCameraList();
        int cam = IpCameraRecorderApp.cameras.get(0).cameraId;
        // Each row is an activity class followed by name/value pairs for its extras, so every row
        // has an odd length.
        Object[][] screens = {
                {MainActivity.class}, {AddCameraActivity.class}, {AddInternalCameraActivity.class, "REGISTER_ON_FINISH", false},
                {CameraActivity.class, "CAMERA_ID", cam},
                {CameraPreviewActivity.class, "CAMERA_ID", cam, "FRAGMENT", 2, "POSITION_MS", -1L},
                {DiscoveredCameraListActivity.class, "ADD_CAMERA_MODE", 1},
                {EventListActivity.class, "CAMERA_ID", cam, "POSITION_MS", -1L},
                {EventPlayerActivity.class, "CAMERA_ID", cam, "POSITION_MS", -1L, "DURATION_MS", -1L},
                {FullscreenCameraActivity.class, "CAMERA_ID", cam, "POSITION_MS", -1L, "IS_PLAYING", false},
                {IntroActivity.class, "TUTORIAL_TYPE", 1}, {LogActivity.class},
                {LoginActivity.class}, {LoginQRCodeActivity.class}, {MessageActivity.class, "ATTACH_LOG", false},
                {NewUserActivity.class}, {PanelActivity.class}, {PurchaseActivity.class, "SOURCE", 1},
                {QRCodeActivity.class, "QR_CODE_CONTExT", 2}, {RegisterActivity.class, "REGISTER_ON_FINISH", false},
                {SettingsActivity.class}, {SignInActivity.class, "ALLOW_RETURN", true, "MODE", 0}, {SignInEmailActivity.class},
                {SignInEmailPasswordActivity.class, "EMAIL", "a@example.com"}, {SignInUpActivity.class},
                {SignUpEmailPasswordActivity.class, "EMAIL", "a@example.com"}, {UseCaseActivity.class}, {WelcomeActivity.class},
                {GroupCameraActivity.class},  // edits the group the camera list shows
        };
        Group group = new Group();
        group.groupId = 1;
        group.name = "Hall";
        // Collecting the failures lets one broken screen not hide the others.
        List<String> failed = new ArrayList<>();
        for (Object[] screen : screens) {
            // `asSubclass` throws outside the try if a row's class is not an `Activity`.
            Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            // The group is set only just before the screen that edits it.
            if (type == GroupCameraActivity.class)
                IpCameraRecorderApp.currentGroup = group;
            for (int i = 1; i < screen.length; i += 2) {
                Object v = screen[i + 1];
                // Casting to the primitive picks the matching `putExtra` overload; for example,
                // `-1L` is stored as a long extra, not an int.
                if (v instanceof Integer)
                    intent.putExtra((String) screen[i], (int) v);
                else if (v instanceof Long)
                    intent.putExtra((String) screen[i], (long) v);
                else if (v instanceof Boolean)
                    intent.putExtra((String) screen[i], (boolean) v);
                else
                    intent.putExtra((String) screen[i], (String) v);
            }
            try {
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                ShadowLooper.idleMainLooper();
                // An empty content root means the screen never set its layout.
                if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0)
                    failed.add(type.getSimpleName() + ": no content view");
            } catch (Throwable e) {
                // Catching `Throwable` also records errors such as a missing class, not just
                // exceptions.
                failed.add(type.getSimpleName() + ": " + e);
                e.printStackTrace();
            }
        }
        // Clears the static group so it does not leak into later tests.
        IpCameraRecorderApp.currentGroup = null;
        // Comparing against an empty list puts every failure message into the assertion output.
        assertEquals(new ArrayList<String>(), failed);
    }
}
