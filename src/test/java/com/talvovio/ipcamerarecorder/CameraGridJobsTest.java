/*
 * Robolectric tests that drive the camera screens through clicks and dialogs, then check the app's
 * static lists, the grid's tiles and the pixels the camera surfaces draw. Core threads run in real
 * time while the app's handlers wait on the paused main looper, so run, until and idle advance the
 * looper in step with short real sleeps. A shadow SurfaceView gives each surface a 160x90 bitmap
 * canvas. show records every surface it starts so the @After method can stop its render thread.
 * The helpers at the end play the user's taps and the Wi-Fi changes, and every test calls signedIn
 * first.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talvovio.cameracloud.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8's camera jobs run as a user runs them: the grid with live pictures, adding cameras by host, RTSP URL,
 * network search and P2P Wi-Fi set-up, the status overlays; then the rules that they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraGridJobsTest.CanvasSurfaceView.class, qualifiers = "w480dp-h1600dp")
public class CameraGridJobsTest {

    // A surface that gives the render thread a canvas over a bitmap (Robolectric's gives none)
    @Implements(SurfaceView.class)
    public static class CanvasSurfaceView extends ShadowSurfaceView {
        /**
         * One Screen per shadowed SurfaceView, so each surface draws into its own bitmap.
         */
        final Screen screen = new Screen();

        @Implementation
        protected SurfaceHolder getHolder() {
            return screen;
        }
    }

    static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * The tests read the centre pixel (80, 45) of this 160x90 bitmap to tell a drawn frame
         * from the bare background.
         */
        final Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            // Each lock gives a new Canvas over the same bitmap, so whatever the render thread
            // draws stays there for the asserts.
            return new Canvas(bitmap);
        }
    }

    /**
     * Pixel value the tests expect at the centre while a camera reports an error and the surface
     * shows only its background.
     */
    static final int GREY = Color.rgb(77, 77, 77);
    /**
     * Surfaces started through show; their render threads keep running after a test unless
     * stopSurfaces stops them.
     */
    final List<CameraSurfaceView> shown = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopSurfaces() {
        // Stops each render thread so none keeps drawing while the next test runs.
        for (CameraSurfaceView surface : shown)
            surface.stopRenderThread();
    }

    // ---- the jobs ----

    @Test
    public void gridShowsLiveFramesChangesColumnsForPremiumOnlyAndRecordsAll() {
        signedIn();
        addFound("Garage", "Garden");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(400);
        RecyclerView grid = main.findViewById(R.id.camera_list_view);
        // show hands the surface its size; the test then waits for the first frame to reach the
        // Screen bitmap.
        CameraSurfaceView surface = show(tile(main, "Garage"));
        Bitmap screen = ((Screen) surface.holder).bitmap;
        // Waits for a frame time and a non-zero centre pixel; the decoded frame is 640x480 while
        // the screen is 160x90, so both sizes are checked separately.
        until(() -> surface.frameTime > 0 && screen.getPixel(80, 45) != 0);
        assertEquals(640, surface.frameBitmap.getWidth());
        assertEquals(480, surface.frameBitmap.getHeight());
        assertNotEquals(GREY, screen.getPixel(80, 45));

        // Without premium the layout item opens PurchaseActivity and the span count stays 1;
        // setting StandInCloud.status.premium lets the same item switch the grid to two columns.
        shadowOf(main).clickMenuItem(R.id.action_layout);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        StandInCloud.status.premium = true;
        shadowOf(main).clickMenuItem(R.id.action_layout);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, IpCameraRecorderApp.getGroupColumnCount(0));

        // Record-all gets one second of looper time before both tiles are expected to show the
        // recording image and the menu item to offer stopping.
        shadowOf(main).clickMenuItem(R.id.action_record);
        run(1000);
        assertEquals(View.VISIBLE, tile(main, "Garage").recordingImage.getVisibility());
        assertEquals(View.VISIBLE, tile(main, "Garden").recordingImage.getVisibility());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.stop_recording_all), toolbar.getMenu().findItem(R.id.action_record).getTitle().toString());
    }

    @Test
    public void camerasAddedByHostAndByRtspUrlAreInTheGridAfterTheRestartAndTheNextStart() throws Exception {
        signedIn();
        DiscoveredCameraListActivity discover;
        try (ServerSocket camera = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            discover = openAddCamera(R.id.addIpCameraButton);
            typeInDialog("127.0.0.1:" + camera.getLocalPort());
            // Waits for the pending camera, then for its hatched overlay to go, then lets 10.2 s
            // pass, beyond the search's 50 polls of 200 ms, before reading the result dialog.
            until(() -> IpCameraRecorderApp.pendingCameras.size() == 1);
            until(() -> item(discover, "127.0.0.1").findViewById(R.id.hatchedView).getVisibility() == View.GONE);
            run(10_200);
            assertEquals(discover.getString(R.string.we_found_1_your_camera), message());
            press(AlertDialog.BUTTON_POSITIVE);

            // The dialog that opens for the second add is answered with its negative button, then
            // an RTSP URL for the same port is typed, giving a second pending camera.
            discover.addAnotherButton.performClick();
            idle();
            press(AlertDialog.BUTTON_NEGATIVE);
            typeInDialog("rtsp://127.0.0.1:" + camera.getLocalPort() + "/live");
            until(() -> IpCameraRecorderApp.pendingCameras.size() == 2);
            run(10_200);
            press(AlertDialog.BUTTON_POSITIVE);
        }
        // check asserts pendingCameras at the same index, so list positions 0 and 1 must be the
        // two pending cameras.
        check(discover, 0);
        check(discover, 1);
        discover.saveButton.performClick();

        // Saving starts MainActivity; building it from that intent plays the app's restart.
        Intent restart = shadowOf(discover).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        run(400);
        // The saved cameras are expected with types 2 then 3, both after the restart and after a
        // new onCreate.
        assertEquals(Arrays.asList(2, 3), types());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.camera_list_view)).getChildCount());

        // Clearing TalvoVioCore.context and calling onCreate plays a new start of the application,
        // so the grid must be rebuilt from what was saved.
        TalvoVioCore.context = null;
        app.onCreate();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(400);
        assertEquals(Arrays.asList(2, 3), types());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.camera_list_view)).getChildCount());
    }

    @Test
    public void searchFindsTheNetworksCamerasTakesCredentialsAndSavesTheSelected() {
        signedIn();
        // The search runs on the Wi-Fi network set here and is expected to find three cameras
        // within 10.2 s.
        wifi("Home");
        DiscoveredCameraListActivity discover = openAddCamera(R.id.searchIpCameraButton);
        run(10_200);
        // The string is a format that takes the count, here 3.
        assertEquals(String.format(discover.getString(R.string.we_found_2d_of_your_cameras), 3), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, discover.saveButton.getVisibility());

        // Front door is listed with a credentials button; after admin and frontdoor are entered
        // and 400 ms pass, the button is expected gone.
        Button credentials = item(discover, "Front door").findViewById(R.id.itemCredentialsButton);
        assertEquals(View.VISIBLE, credentials.getVisibility());
        credentials.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_name)).setText("admin");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("frontdoor");
        press(AlertDialog.BUTTON_POSITIVE);
        run(400);
        assertEquals(View.GONE, item(discover, "Front door").findViewById(R.id.itemCredentialsButton).getVisibility());

        // Selecting positions 0 and 2 is expected to save Front door and Garden in that order,
        // with Front door's imageParams.errorCode at 0.
        check(discover, 0);
        check(discover, 2);
        discover.saveButton.performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(discover).getNextStartedActivity()).setup();
        run(400);
        assertEquals(2, IpCameraRecorderApp.cameras.size());
        assertEquals("Front door", IpCameraRecorderApp.cameras.get(0).name);
        assertEquals(0, IpCameraRecorderApp.cameras.get(0).imageParams.errorCode);
        assertEquals("Garden", IpCameraRecorderApp.cameras.get(1).name);
    }

    @Test
    public void p2pCameraJoinsTheHomeWifiThroughItsAccessPointAndIsListed() {
        signedIn();
        wifi("Home");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DiscoveredCameraListActivity discover = openAddCamera(R.id.addIpCameraButton);
        // A number typed instead of a host puts the title on connecting to the access point named
        // with an MV prefix before that number.
        typeInDialog("20417735");
        assertEquals(discover.getString(R.string.connecting_to) + " MV20417735", discover.titleTextView.getText().toString());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager does not call network callbacks itself, so the test takes
        // the registered one and calls onAvailable after switching the Wi-Fi to the access point.
        ConnectivityManager.NetworkCallback accessPoint = shadowOf(cm).getNetworkCallbacks().iterator().next();
        wifi("MV20417735");
        accessPoint.onAvailable(cm.getActiveNetwork());
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is expected to offer Home, the phone's earlier network, as the SSID; only the
        // password is typed.
        assertEquals("Home", ((EditText) dialog.findViewById(R.id.wifiSsidTextEdit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.wifiPasswordEditText)).setText("home-password");
        press(AlertDialog.BUTTON_POSITIVE);
        // The configure state reads 1 right after confirming and the title turns to setting up;
        // once the state reaches 3 the screen shows that it is restoring the Wi-Fi.
        assertEquals(1, IpCameraRecorderApp.getP2pWifiConfigureState());
        assertEquals(discover.getString(R.string.setting_up_camera) + " 20417735", discover.titleTextView.getText().toString());
        until(() -> IpCameraRecorderApp.getP2pWifiConfigureState() == 3);
        run(400);
        assertEquals(discover.getString(R.string.restoring_wifi_connection), discover.titleTextView.getText().toString());

        // Back on Home, the searching overlay is expected to close with one pending camera
        // carrying the typed P2P device id.
        wifi("Home");
        run(400);
        assertEquals(View.GONE, discover.searchingFrameLayout.getVisibility());
        assertEquals(discover.getString(R.string.we_found_1_your_camera), message());
        assertEquals(1, IpCameraRecorderApp.pendingCameras.size());
        assertEquals(20417735, IpCameraRecorderApp.pendingCameras.get(0).p2pDeviceId);
        assertEquals(1, ((RecyclerView) discover.findViewById(R.id.camera_list_view)).getAdapter().getItemCount());
    }

    @Test
    public void overlaysFollowTheImageParamsAndTheCredentialsButtonSetsThem() {
        signedIn();
        addFound("Front door", "Garden");
        // Motion detection is enabled for Garden before MainActivity is built, so its tile opens
        // with the wait and motion icons and no recording icon.
        int garden = IpCameraRecorderApp.cameras.get(1).cameraId;
        MotionConfig motion = IpCameraRecorderApp.getMotionConfig(garden);
        motion.enable = true;
        IpCameraRecorderApp.setMotionConfig(garden, motion);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(400);
        RecyclerView grid = main.findViewById(R.id.camera_list_view);

        CameraView armed = tile(main, "Garden");
        assertEquals(View.VISIBLE, armed.recordingWaitImage.getVisibility());
        assertEquals(View.INVISIBLE, armed.recordingImage.getVisibility());
        assertEquals(View.VISIBLE, armed.motionImage.getVisibility());

        // Front door is expected locked: credentials button and hatched overlay shown, motion icon
        // hidden. After admin and frontdoor are entered, both go and the timestamp shows.
        CameraView locked = tile(main, "Front door");
        assertEquals(View.VISIBLE, locked.credentialsButton.getVisibility());
        assertEquals(View.VISIBLE, locked.hatchedView.getVisibility());
        assertEquals(View.INVISIBLE, locked.motionImage.getVisibility());
        locked.credentialsButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_name)).setText("admin");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("frontdoor");
        press(AlertDialog.BUTTON_POSITIVE);
        run(400);
        assertEquals(View.GONE, locked.credentialsButton.getVisibility());
        assertEquals(View.GONE, locked.hatchedView.getVisibility());
        assertEquals(View.VISIBLE, locked.timestampText.getVisibility());
    }

    // ---- the rules they rest on ----

    // isImageReady / renderBitmap codes: an error paints the background and drops the frame time; frames resume
    @Test
    public void surfacePaintsTheBackgroundWhileTheCameraReportsAnErrorAndFramesWhenItIsBack() {
        signedIn();
        addFound("Garage");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(400);
        CameraSurfaceView surface = show(tile(main, "Garage"));
        Bitmap screen = ((Screen) surface.holder).bitmap;
        until(() -> surface.frameTime > 0);
        int cameraId = IpCameraRecorderApp.cameras.get(0).cameraId;

        // Disabling the camera is expected to turn the centre pixel GREY and set frameTime to -1;
        // enabling it again brings back a positive frame time and a non-grey pixel.
        IpCameraRecorderApp.enable(cameraId, false);
        until(() -> screen.getPixel(80, 45) == GREY);
        assertEquals(-1, surface.frameTime);
        IpCameraRecorderApp.enable(cameraId, true);
        until(() -> surface.frameTime > 0 && screen.getPixel(80, 45) != GREY);
    }

    @Test
    public void adapterPutsThePurchaseTileSecondInArchiveModeAndLetsOnlyPremiumPickGroupCameras() {
        signedIn();
        addFound("Garage", "Garden");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView parent = main.findViewById(R.id.camera_list_view);
        List<IpCamera> cameras = IpCameraRecorderApp.cameras;

        // Built with these arguments, the adapter counts one item more than the two cameras.
        // Position 1 is the purchase tile and getCamera skips it, so position 2 maps to the second
        // camera.
        CameraListAdapter grid = new CameraListAdapter(cameras, parent, null, null, 1, 1, false, false, false);
        assertEquals(3, grid.getItemCount());
        assertTrue(grid.onCreateViewHolder(parent, grid.getItemViewType(1)) instanceof CameraListAdapter.PurchaseHolder);
        assertEquals(cameras.get(0), grid.getCamera(0));
        assertEquals(cameras.get(1), grid.getCamera(2));
        // Mode 0 drops the purchase tile, leaving two items with the second camera at position 1.
        grid.setMode(0);
        assertEquals(2, grid.getItemCount());
        assertTrue(grid.onCreateViewHolder(parent, grid.getItemViewType(1)) instanceof CameraListAdapter.CameraHolder);
        assertEquals(cameras.get(1), grid.getCamera(1));
        // Built with the other arguments, this adapter holds a camera at position 1.
        CameraListAdapter found = new CameraListAdapter(cameras, parent, null, null, 0, 2, false, false, true);
        assertTrue(found.onCreateViewHolder(parent, found.getItemViewType(1)) instanceof CameraListAdapter.CameraHolder);

        List<String> calls = new ArrayList<>();
        // Only the toggled and locked callbacks record anything; the other listener methods stay
        // empty.
        CameraListAdapter picker = new CameraListAdapter(cameras, parent, new CameraListAdapter.AdapterListener() {
            public void onCameraToggled(int position) { calls.add("toggled " + position); }
            public void onCameraLocked(int position) { calls.add("locked " + position); }
            public void onGroupItemClicked(int position) { }
            public void onGroupItemLongClicked(int position) { }
            public void onListEmpty() { }
        }, null, 0, 1, true, false, true);
        CameraListAdapter.CameraHolder holder = (CameraListAdapter.CameraHolder) picker.onCreateViewHolder(parent, 1);
        // Binding position 1 shows the selection checkbox. A click on the surface without premium
        // is expected to report onCameraLocked, and with premium onCameraToggled, both for
        // position 1.
        picker.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.selectedCheckBox.getVisibility());
        holder.cameraView.surfaceView.performClick();
        StandInCloud.status.premium = true;
        holder.cameraView.surfaceView.performClick();
        assertEquals(Arrays.asList("locked 1", "toggled 1"), calls);
    }

    // P2pWifiConfigureTask: busy goes on polling, anything but done is a failure that ends the set-up
    @Test
    public void p2pSetUpOfAnUnknownCameraFailsWithItsStateAndEnds() {
        signedIn();
        DiscoveredCameraListActivity discover = Robolectric.buildActivity(DiscoveredCameraListActivity.class,
                new Intent(app, DiscoveredCameraListActivity.class)).setup().get();
        // Sets the view model fields directly instead of going through the access-point steps;
        // finishListener finishes the activity, so isFinishing can be asserted.
        discover.discoveryViewModel.p2pDeviceId = 1234567;
        discover.discoveryViewModel.userWifiSsid = "Home";
        discover.discoveryViewModel.userWifiPassword = "home-password";
        discover.discoveryViewModel.finishListener = discover::finish;
        DiscoveredCameraListActivity.reconfigureP2pCameraWifi(discover);
        // After one second the overlay still shows; once the state reaches 2, the failure message
        // is expected to carry that state in brackets and the overlay to be gone.
        run(1000);
        assertEquals(View.VISIBLE, discover.searchingFrameLayout.getVisibility());
        until(() -> IpCameraRecorderApp.getP2pWifiConfigureState() == 2);
        run(400);
        assertEquals(discover.getString(R.string.p2p_cameera_wifi_configure_failed) + " (2)", message());
        assertEquals(View.GONE, discover.searchingFrameLayout.getVisibility());
        // Confirming the failure dialog is expected to end the activity through finishListener.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(discover.isFinishing());
    }

    // The search polls 50 times, 200 ms apart, then tells what it found; Stop ends it at the next poll
    @Test
    public void searchEndsAfterFiftyPollsOrAtTheNextPollAfterStop() throws Exception {
        signedIn();
        int port;
        // The socket is closed before use, so nothing listens on the port any more and the search
        // can find nothing there.
        try (ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        // With ADD_CAMERA_MODE 2 the address dialog is already the latest one after setup, so the
        // test types straight into it.
        Intent intent = new Intent(app, DiscoveredCameraListActivity.class).putExtra("ADD_CAMERA_MODE", 2);
        DiscoveredCameraListActivity discover = Robolectric.buildActivity(DiscoveredCameraListActivity.class, intent).setup().get();
        typeInDialog("127.0.0.1:" + port);
        // 50 polls of 200 ms take 10 s of looper time. At 9.8 s the overlay still shows; by 10.4 s
        // it is gone and the no-cameras message is up.
        run(9_800);
        assertEquals(View.VISIBLE, discover.searchingFrameLayout.getVisibility());
        run(600);
        assertEquals(View.GONE, discover.searchingFrameLayout.getVisibility());
        assertEquals(discover.getString(R.string.no_cameras_found_message), message());

        discover = Robolectric.buildActivity(DiscoveredCameraListActivity.class, intent).setup().get();
        typeInDialog("127.0.0.1:" + port);
        run(1000);
        // Stop pressed at 1 s ends the search at the next poll, so one 200 ms step later the
        // overlay is gone.
        discover.stopTextView.performClick();
        run(200);
        assertEquals(View.GONE, discover.searchingFrameLayout.getVisibility());
        assertEquals(discover.getString(R.string.no_cameras_found_message), message());
    }

    // ---- how the user and the radio act ----

    // Core threads run in real time, the app's handlers on the paused main looper: both move on, 4:1
    static void run(long ms) {
        // Each round sleeps 25 ms of real time and advances the main looper 100 ms, so run(400) is
        // four rounds, about 100 ms real. Values round up to whole rounds: run(150) runs two.
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void until(BooleanSupplier condition) {
        // At most 300 rounds of run(100), about 7.5 s real and 30 s of looper time, before the
        // final assert fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            run(100);
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        // Runs only the tasks already due; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The terms accepted and an account signed in, as the start screens leave it
    void signedIn() {
        // Accepts the terms and registers an account; waiting for configReceived makes later steps
        // run only after the account's config has arrived.
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.termsAccepted = true;
        IpCameraRecorderApp.setGlobalConfig(config);
        IpCameraRecorderApp.webApiRegister("camjobs@example.com", "secret-1");
        until(() -> IpCameraRecorderApp.getWebApiStatusOrNew().configReceived);
    }

    // Cameras of the stand-in network, found by a search and saved
    void addFound(String... names) {
        // Waits until the search lists three cameras, adds the named ones, then refreshes the
        // app's camera list so screens built afterwards show them.
        IpCameraRecorderApp.startDiscover(true);
        until(() -> IpCameraRecorderApp.getCameraSet(2, 0, -1).length == 3);
        for (IpCamera camera : IpCameraRecorderApp.getCameraSet(2, 0, -1))
            if (Arrays.asList(names).contains(camera.name))
                IpCameraRecorderApp.addNewCamera(camera.cameraId);
        IpCameraRecorderApp.refreshCameraList();
    }

    // From the empty grid's hint to the add-camera screen, then the given button
    DiscoveredCameraListActivity openAddCamera(int button) {
        // Each activity is built from the intent the previous one started, with the looper drained
        // between steps so each click finds its views ready.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.add_camera_layout).performClick();
        Activity add = Robolectric.buildActivity(AddCameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        add.findViewById(button).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        DiscoveredCameraListActivity discover = Robolectric.buildActivity(DiscoveredCameraListActivity.class, next).setup().get();
        idle();
        return discover;
    }

    static void typeInDialog(String text) {
        // Fills the first EditText of the latest dialog, found depth-first, and confirms with the
        // positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        assertNotNull(field);
        field.setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Handles both the androidx AlertDialog and the framework one, since each has its own
        // getButton.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        // Drains the looper so the click's follow-up work runs before the caller goes on.
        button.performClick();
        idle();
    }

    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Reads the standard message view of the latest dialog, which must be showing.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order; returns the first match, the view itself included, or null.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    static View item(Activity activity, String name) {
        // Only the RecyclerView's attached children are searched, so an item not laid out is not
        // found and fails the test.
        RecyclerView list = activity.findViewById(R.id.camera_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.cameraNameTextView)).getText().toString()))
                return child;
        }
        throw new AssertionError("no item " + name);
    }

    static CameraView tile(Activity activity, String name) {
        return item(activity, name).findViewById(R.id.cameraView);
    }

    static void check(DiscoveredCameraListActivity discover, int position) {
        RecyclerView list = discover.findViewById(R.id.camera_list_view);
        // The holder is looked up by adapter position and the assert reads pendingCameras at that
        // index, so the two orders must match.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selectedCheckBox).performClick();
        idle();
        assertTrue(IpCameraRecorderApp.pendingCameras.get(position).selected);
    }

    CameraSurfaceView show(CameraView view) {
        // Hands the Screen holder a 160x90 surface change; the surface is recorded so its render
        // thread is stopped after the test.
        CameraSurfaceView surface = view.surfaceView;
        shown.add(surface);
        ((Screen) surface.holder).emitSurfaceChanged(PixelFormat.RGBA_8888, 160, 90);
        return surface;
    }

    List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        for (IpCamera camera : IpCameraRecorderApp.cameras)
            types.add(camera.cameraType);
        return types;
    }

    // The phone joins the network of that name (Wi-Fi connected, its SSID, the broadcast)
    void wifi(String ssid) {
        // Sets the same network in WifiManager and in ConnectivityManager's info and capabilities,
        // then sends NETWORK_STATE_CHANGED_ACTION, so code that checks any of these sees the phone
        // on that SSID.
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(cm).setActiveNetworkInfo(connected);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        idle();
    }
}
