/*
 * Robolectric tests that drive the app's activities and check what its core keeps: adding this
 * phone's own camera and running it in camera mode, opening a camera's preview and full screen
 * view from the grid and sharing its picture, the premium gate on full screen zoom, and every
 * settings tab. Most tests first add a camera by typing an address that points at a loopback
 * ServerSocket opened for each test, then wait for the probe to finish. The helpers stand in for
 * the system and the user: they fire surface callbacks, confirm preference changes, send touches
 * and poll with waitUntil. The static app state and the shared CameraController.cameraManager
 * carry over between tests, so tearDown closes the socket and releases every opened phone camera.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 jobs 5-7: this phone as a camera, camera preview / full screen / share, camera settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraGridJobsTest.CanvasSurfaceView.class)
public class CameraSettingsJobsTest {
    /**
     * Listening socket that camera addresses point at, so a probe finds an open port; its backlog
     * of 50 lets connections queue even though nothing here calls accept.
     */
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the OS for any free port, bound to loopback only, so tests read the real
        // port back with getLocalPort.
        server = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        // The camera manager is static, so phone cameras opened by one test would still be held in
        // the next one unless they are released here.
        server.close();
        ((CameraController.CameraSessionManager) CameraController.cameraManager).releaseAllCameras();
    }

    // ---- helpers ----

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each of up to 100 rounds sleeps 50 ms of real time for background threads and then moves
        // the main looper 50 ms on for posted work, giving about 5 s in all; the final check
        // re-evaluates the condition so a timeout fails with "timed out".
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.call());
    }

    // As DiscoveredCameraListActivity adds a camera typed in by the user: probe, pending camera, add
    static int addCamera(String text) throws Exception {
        // The probe leaves exactly one entry in set 2, whose id is then added for real; the second
        // wait holds until stream 0 of that camera reports errorCode 0.
        IpCameraRecorderApp.startDiscoverIp(text, 0, "", "", true);
        waitUntil(() -> IpCameraRecorderApp.getCameraSet(2, 0, -1).length == 1);
        int id = IpCameraRecorderApp.getCameraSet(2, 0, -1)[0].cameraId;
        IpCameraRecorderApp.addNewCamera(id);
        IpCameraRecorderApp.refreshCameraList();
        waitUntil(() -> IpCameraRecorderApp.getImageParams(id, 0).errorCode == 0);
        return id;
    }

    /**
     * Returns null both when the id is gone and when the set somehow holds more than one match;
     * the delete check relies on the null.
     */
    static IpCamera core(int id) {
        IpCamera[] set = IpCameraRecorderApp.getCameraSet(1, 0, id);
        return set.length == 1 ? set[0] : null;
    }

    /**
     * Refreshing first makes the new activity load what the core holds now; each call builds a
     * fresh activity, so a second call shows stored values rather than the live widgets of an
     * earlier screen.
     */
    static CameraActivity openSettings(int cameraId) {
        IpCameraRecorderApp.refreshCameraList();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("CAMERA_ID", cameraId);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Idling lets the fragment transaction from the tab switch commit before the search, which
     * looks at top-level fragments and one level of child fragments and returns the first instance
     * of the type.
     */
    static <T extends Fragment> T tab(CameraActivity activity, int itemId, Class<T> type) {
        activity.bottomNavigation.setSelectedItemId(itemId);
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    // As the preference screen does when the user confirms a new value
    static void change(Preference preference, Object value) {
        // The value is stored only when the change listener returns true, as the preference
        // library does; the value's type must suit the preference (String for text and list,
        // Integer for seek bar, Boolean for switch) or the cast throws.
        if (preference.callChangeListener(value)) {
            if (preference instanceof EditTextPreference) ((EditTextPreference) preference).setText((String) value);
            if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
            if (preference instanceof SeekBarPreference) ((SeekBarPreference) preference).setValue((Integer) value);
            if (preference instanceof SwitchPreference) ((SwitchPreference) preference).setChecked((Boolean) value);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Down time and event time are the same, so each call is a separate single-pointer event with
     * no modifier keys.
     */
    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    // Plays the system's part: the surface of a SurfaceView comes up
    static void surfaceReady(SurfaceView view, int width, int height) {
        // The cast holds only under Robolectric's fake holder; each registered callback gets
        // surfaceCreated before surfaceChanged, in the order the system uses.
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    /**
     * Back camera at system id 0 with orientation 90, front at id 1 with orientation 270; granting
     * the camera permission and overlay drawing keeps the add screen from asking for them.
     */
    static void addPhoneCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @SuppressWarnings("unchecked")
    static Camera runningCamera(int cameraId) throws Exception {
        // Reads the manager's private camera map by reflection; a null result means the camera for
        // that id is not running.
        Field f = CameraController.CameraSessionManager.class.getDeclaredField("cameras");
        f.setAccessible(true);
        return ((Map<Integer, Camera>) f.get(CameraController.cameraManager)).get(cameraId);
    }

    // ---- job 5: this phone as a camera ----

    @Test
    public void phoneCameraIsAddedPreviewedAndFeedsCameraMode() throws Exception {
        addPhoneCameras();
        AddInternalCameraActivity add = Robolectric.buildActivity(AddInternalCameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());   // permissions granted: no explanation dialog
        // The surface comes up 480 wide and 640 high, yet both the view model and the preview size
        // report a width of 640 and a height of 480.
        surfaceReady(add.surfaceView, 480, 640);
        assertNotNull(add.camera);
        assertTrue(shadowOf(add.camera).isPreviewing());
        assertEquals(640, add.viewModel.width);
        assertEquals(480, add.viewModel.height);
        assertEquals(640, add.camera.getParameters().getPreviewSize().width);

        // the user picks the front camera: the preview follows it
        change(add.settingsFragment.internalCameraIdList, "2");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        add.findViewById(R.id.saveButton).performClick();

        IpCamera[] cameras = IpCameraRecorderApp.getCameraSet(1, 0, -1);
        assertEquals(1, cameras.length);
        int id = cameras[0].cameraId;
        assertEquals(4, cameras[0].cameraType);
        assertEquals(2, cameras[0].internalCameraId);
        assertEquals(IpCameraRecorderApp.deviceId, cameras[0].internalCameraDeviceId);

        // camera mode, as the More screen's switch sets it; the main screen opens the phone camera
        IpCameraRecorderApp.refreshCameraList();
        // Camera mode must be set before MainActivity is built so that its first layout holds a
        // CameraModeFragment for the saved phone camera.
        IpCameraRecorderApp.setCameraMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CameraModeFragment mode = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraModeFragment) mode = (CameraModeFragment) f;
        }
        assertNotNull(mode);
        assertEquals(id, mode.cameraId);
        Camera camera = runningCamera(id);
        assertNotNull(camera);
        // An NV21 frame is a full Y plane plus interleaved VU at quarter resolution: 640*480 =
        // 307200 bytes plus 153600 = 460800, which is w*h*3/2; filling with 128 gives an even
        // mid-grey.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
        // The 300 ms of main looper time lets the frame from the preview callback reach the
        // fragment before its state and the image size are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, mode.requestState);
        assertEquals(View.GONE, mode.cameraView.hatchedView.getVisibility());
        ImageParams params = IpCameraRecorderApp.getImageParams(id, 0);
        assertEquals(640, params.width);
        assertEquals(480, params.height);
        CameraSurfaceView surface = mode.cameraView.surfaceView;
        // The tap is made only after the surface view has drawn a frame; the started intent is
        // recorded by the shadow rather than launched.
        surfaceReady(surface, 640, 480);
        waitUntil(() -> surface.frameTime > 0);
        surface.performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullscreenCameraActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(id, full.getIntExtra("CAMERA_ID", -1));
    }

    // ---- job 6: preview, full screen, share ----

    @Test
    public void gridTileOpensPreviewAndFullScreenOfThatCameraAndSharesItsPicture() throws Exception {
        // Two cameras are added, so the grid holds more than one tile and the check shows that a
        // tap opens the camera of that tile rather than the first one.
        addCamera("127.0.0.1:" + server.getLocalPort());
        int id = addCamera("rtsp://127.0.0.1:" + server.getLocalPort() + "/live");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the grid lay out; findViewHolderForAdapterPosition returns null for a
        // position that has no laid-out holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView grid = main.findViewById(R.id.camera_list_view);
        int position = IpCameraRecorderApp.cameras.indexOf(IpCameraRecorderApp.findCameraById(id));
        ((CameraListAdapter.CameraHolder) grid.findViewHolderForAdapterPosition(position)).cameraView.surfaceView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), intent.getComponent().getClassName());
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Tab 0 of the preview activity is the live picture of the camera.
        CameraPreviewFragment live = (CameraPreviewFragment) preview.tabFragments[0];
        assertEquals(id, live.cameraView.cameraId);
        assertEquals(View.VISIBLE, live.adScrollView.getVisibility());

        // a tap on the picture opens the full screen view of this camera
        live.cameraView.surfaceView.performClick();
        Intent full = shadowOf(preview).getNextStartedActivity();
        assertEquals(id, full.getIntExtra("CAMERA_ID", -1));
        FullscreenCameraActivity fullscreen = Robolectric.buildActivity(FullscreenCameraActivity.class, full).setup().get();
        // The full screen title is the camera's own display name, and the view asks for sensor
        // landscape.
        assertEquals(IpCameraRecorderApp.findCameraById(id).getCameraName(fullscreen), fullscreen.titleTextView.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, fullscreen.getRequestedOrientation());

        // share: the picture goes out as a PNG through the FileProvider
        CameraSurfaceView surface = live.cameraView.surfaceView;
        // Sharing needs a drawn picture, so the surface is brought up and a frame awaited before
        // the menu item is pressed.
        surfaceReady(surface, 640, 480);
        waitUntil(() -> surface.frameTime > 0);
        shadowOf(preview).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talvovio.cameracloud.provider", uri.getAuthority());
        // The PNG is read back through the content resolver from the FileProvider URI; its size
        // must match stream 0's image size, and a nonzero centre pixel shows it is not blank
        // transparent black.
        Bitmap png = BitmapFactory.decodeStream(preview.getContentResolver().openInputStream(uri));
        ImageParams params = IpCameraRecorderApp.getImageParams(id, 0);
        assertEquals(params.width, png.getWidth());
        assertEquals(params.height, png.getHeight());
        assertNotEquals(0, png.getPixel(params.width / 2, params.height / 2));
    }

    // the premium gate on zoom: pinching opens the purchase screen and keeps the picture whole, unless premium
    @Test
    public void fullScreenZoomIsPremiumOnly() throws Exception {
        int id = addCamera("127.0.0.1:" + server.getLocalPort());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenCameraActivity.class).putExtra("CAMERA_ID", id);
        FullscreenCameraActivity full = Robolectric.buildActivity(FullscreenCameraActivity.class, intent).setup().get();
        CameraSurfaceView surface = full.cameraView.surfaceView;
        surfaceReady(surface, 640, 480);
        // bitmapRect is set once the first frame is drawn; the pinch needs it to compare the shown
        // part with the full source.
        waitUntil(() -> surface.bitmapRect != null);
        pinch(surface);
        Intent purchase = shadowOf(full).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Without premium the pinch only opens the purchase screen: the shown rectangle stays the
        // whole source and zoomed stays false.
        assertEquals(surface.sourceRect, surface.bitmapRect);
        assertFalse(full.zoomed);

        // The flag is static and is not reset in tearDown.
        StandInCloud.status.premium = true;
        pinch(surface);
        assertTrue(full.zoomed);
        // When zoomed, bitmapRect is the part of the source that fills the view, so a narrower
        // rectangle means a larger picture.
        assertTrue(surface.bitmapRect.width() < surface.sourceRect.width());
        assertTrue(full.zoomTextView.getText().toString().startsWith("x"));
        // pan: a drag moves the zoomed picture inside the frame
        int left = surface.bitmapRect.left;
        // The finger moves from x 300 to x 150 in five steps of 30 px to the left; the shown part
        // must move right in the source while its right edge stays inside the source.
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 240, 0));
        for (int i = 1; i <= 5; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 300 - i * 30, 240, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 150, 240, 0));
        assertTrue(surface.bitmapRect.left > left);
        assertTrue(surface.bitmapRect.right <= surface.sourceRect.right);
    }

    /**
     * Two fingers on y 240 start at x 220 and 420 (200 px apart); eight moves of 20 px outward
     * each end at 60 and 580 (520 px apart), a 2.6 times spread; the second finger lifts, then the
     * first.
     */
    static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 220, 240, 0));
        // Shifting 1 into the pointer index bits marks the second pointer as the one going down or
        // up.
        view.dispatchTouchEvent(pointers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 220, 420));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(pointers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, props, 220 - i * 20, 420 + i * 20));
        }
        view.dispatchTouchEvent(pointers(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 60, 580));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 60, 240, 0));
    }

    /**
     * Builds a two-pointer event with both pointers on y 240, pressure and size 1, precision 1 and
     * zero for meta state, buttons, device, edge flags, source and flags.
     */
    static MotionEvent pointers(long down, long t, int action, MotionEvent.PointerProperties[] props, float x0, float x1) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 240;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---- job 7: camera settings ----

    @Test
    public void settingsChangesAreKeptByTheCore() throws Exception {
        // The settings test makes changes on every tab, then reopens the screen to show the stored
        // values come back, and ends by deleting the camera.
        int id = addCamera("127.0.0.1:" + server.getLocalPort());
        CameraActivity activity = openSettings(id);

        // Status: rename, disable
        activity.findViewById(R.id.cameraNameEditText).performClick();
        // The rename dialog is a platform AlertDialog whose custom view is the EditText itself;
        // the positive button commits the name.
        android.app.AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Porch");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The camera starts enabled, so one click on the switch disables it in the core.
        activity.findViewById(R.id.cameraEnabledSwitch).performClick();
        assertEquals("Porch", core(id).name);
        assertFalse(core(id).enabled);

        // Connection: host, port, credentials
        CameraActivity.HostConnectionFragment host = tab(activity, R.id.bottom_action_connection, CameraActivity.HostConnectionFragment.class);
        change(host.hostPreference, "localhost");
        // One above the server port, just a value different from the current one; it is kept as
        // text.
        change(host.portPreference, Integer.toString(server.getLocalPort() + 1));
        host.userPasswordPreference.performClick();
        // The credentials dialog is an AppCompat AlertDialog, so it is fetched from ShadowDialog
        // and cast instead of going through ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog credentials = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) credentials.findViewById(R.id.login_name)).setText("admin");
        ((EditText) credentials.findViewById(R.id.login_password)).setText("s3cret");
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Recording: motion recording, sensitivity, notifications
        CameraActivity.RecordingSettingsFragment recording = tab(activity, R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
        // Mode "2" is motion recording; after reopening, motion is enabled and continuous
        // recording is not.
        change(recording.recordingModeList, "2");
        change(recording.sensitivityBar, 70);
        change(recording.sendNotificationsSwitch, true);

        // opened again: the screen shows what the core keeps
        activity = openSettings(id);
        assertEquals("Porch", ((EditText) activity.findViewById(R.id.cameraNameEditText)).getText().toString());
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.cameraEnabledSwitch)).isChecked());
        host = tab(activity, R.id.bottom_action_connection, CameraActivity.HostConnectionFragment.class);
        assertEquals("localhost", host.hostPreference.getText());
        assertEquals(Integer.toString(server.getLocalPort() + 1), host.portPreference.getText());
        assertEquals("admin", core(id).user);
        assertEquals("s3cret", core(id).password);
        // The summary shows the user name with asterisks in place of the password.
        assertEquals("admin, ******", host.userPasswordPreference.getSummary().toString());
        recording = tab(activity, R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
        assertEquals("2", recording.recordingModeList.getValue());
        assertEquals(70, recording.sensitivityBar.getValue());
        assertTrue(recording.sendNotificationsSwitch.isChecked());
        assertTrue(IpCameraRecorderApp.getMotionConfig(id).enable);
        assertFalse(IpCameraRecorderApp.getRecordingConfig(id).enable);

        // delete
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation; only after the positive button does the camera leave the
        // core.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(core(id));
    }

    @Test
    public void rtspUrlIsKept() throws Exception {
        // A camera added by RTSP URL shows an RTSP URL fragment on the connection tab instead of
        // the host and port fragment.
        int id = addCamera("rtsp://127.0.0.1:" + server.getLocalPort() + "/live");
        CameraActivity activity = openSettings(id);
        CameraActivity.RtspConnectionFragment rtsp = tab(activity, R.id.bottom_action_connection, CameraActivity.RtspConnectionFragment.class);
        String url = "rtsp://127.0.0.1:" + server.getLocalPort() + "/stream2";
        change(rtsp.rtspUrlPreference, url);
        assertEquals(url, core(id).rtspUrl);
        rtsp = tab(openSettings(id), R.id.bottom_action_connection, CameraActivity.RtspConnectionFragment.class);
        assertEquals(url, rtsp.rtspUrlPreference.getText());
    }

    // The recording-mode mapping: 1 manual, 2 motion, 3 continuous, each shown back the same
    @Test
    public void recordingModeMapsToRecordingAndMotionConfig() throws Exception {
        int id = addCamera("127.0.0.1:" + server.getLocalPort());
        // Rows are indexed by mode minus one and hold {recording enabled, motion enabled}: mode 1
        // {false, false}, mode 2 {false, true}, mode 3 {true, false}.
        boolean[][] expected = {{false, false}, {false, true}, {true, false}};
        for (int mode = 1; mode <= 3; mode++) {
            CameraActivity.RecordingSettingsFragment recording =
                    tab(openSettings(id), R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
            change(recording.recordingModeList, Integer.toString(mode));
            assertEquals(expected[mode - 1][0], IpCameraRecorderApp.getRecordingConfig(id).enable);
            assertEquals(expected[mode - 1][1], IpCameraRecorderApp.getMotionConfig(id).enable);
            // The sensitivity bar is enabled in mode 2 only.
            assertEquals(mode == 2, recording.sensitivityBar.isEnabled());
            // Reopening after each change shows the list reads the mode back from the two configs.
            recording = tab(openSettings(id), R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
            assertEquals(Integer.toString(mode), recording.recordingModeList.getValue());
        }
    }

    // The motion grid: in motion mode a touch toggles the cell under the finger, and lifting it stores the region
    @Test
    public void motionGridTouchTogglesCellsInTheCore() throws Exception {
        int id = addCamera("127.0.0.1:" + server.getLocalPort());
        CameraActivity activity = openSettings(id);
        CameraActivity.RecordingSettingsFragment recording = tab(activity, R.id.bottom_action_recording, CameraActivity.RecordingSettingsFragment.class);
        change(recording.recordingModeList, "2");
        // The grid is visible only once motion mode is chosen.
        MotionGridView grid = activity.cameraView.motionGrid;
        assertEquals(View.VISIBLE, grid.getVisibility());
        MotionRoi before = IpCameraRecorderApp.getMotionConfig(id).motionRoi;
        assertTrue(grid.getWidth() > 0 && grid.getHeight() > 0);
        // Cells are the grid's size divided by the region's resolution; indexes run row by row, so
        // index = row * resX + column, and resX + 1 is row 1, column 1, whose centre lies at 1.5
        // cells on each axis.
        float cellW = (float) grid.getWidth() / before.resX, cellH = (float) grid.getHeight() / before.resY;
        int cell = before.resX + 1;   // second row, second column
        boolean wasActive = before.exists(cell);

        touch(grid, MotionEvent.ACTION_DOWN, cellW * 1.5f, cellH * 1.5f);
        touch(grid, MotionEvent.ACTION_UP, cellW * 1.5f, cellH * 1.5f);
        MotionRoi after = IpCameraRecorderApp.getMotionConfig(id).motionRoi;
        assertEquals(!wasActive, after.exists(cell));
        // One tap flips exactly one cell, so the active set grows or shrinks by one.
        assertEquals(before.activeSet.length + (wasActive ? -1 : 1), after.activeSet.length);

        // a drag from there carries on in the same sense over the next cell
        touch(grid, MotionEvent.ACTION_DOWN, cellW * 1.5f, cellH * 1.5f);
        touch(grid, MotionEvent.ACTION_MOVE, cellW * 2.5f, cellH * 1.5f);
        touch(grid, MotionEvent.ACTION_UP, cellW * 2.5f, cellH * 1.5f);
        MotionRoi last = IpCameraRecorderApp.getMotionConfig(id).motionRoi;
        assertEquals(wasActive, last.exists(cell));
        assertEquals(wasActive, last.exists(cell + 1));

        // past the right edge the finger stays on the row's last cell and no cell of the next row changes
        int rowEnd = 2 * before.resX - 1, nextRow = 2 * before.resX + 1;
        boolean rowEndWas = last.exists(rowEnd), nextRowWas = last.exists(nextRow);
        touch(grid, MotionEvent.ACTION_DOWN, grid.getWidth() - cellW / 2, cellH * 1.5f);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getWidth() + cellW * 1.5f, cellH * 1.5f);
        touch(grid, MotionEvent.ACTION_UP, grid.getWidth() + cellW * 1.5f, cellH * 1.5f);
        MotionRoi edge = IpCameraRecorderApp.getMotionConfig(id).motionRoi;
        assertEquals(!rowEndWas, edge.exists(rowEnd));
        assertEquals(nextRowWas, edge.exists(nextRow));
    }

    // The phone camera's Status and Settings tabs: it stops and runs; facing and rotation reach the core and come back
    @Test
    public void phoneCameraFacingAndRotationAreKept() throws Exception {
        addPhoneCameras();
        // Saving straight away keeps the default camera choice; no surface is needed for the save.
        Robolectric.buildActivity(AddInternalCameraActivity.class).setup().get().findViewById(R.id.saveButton).performClick();
        int id = IpCameraRecorderApp.getCameraSet(1, 0, -1)[0].cameraId;
        CameraActivity activity = openSettings(id);
        // Status: disabling stops the phone camera, enabling runs it again
        activity.findViewById(R.id.cameraEnabledSwitch).performClick();
        assertNull(runningCamera(id));
        activity.findViewById(R.id.cameraEnabledSwitch).performClick();
        assertNotNull(runningCamera(id));
        CameraActivity.InternalCameraSettingsFragment settings = tab(activity, R.id.bottom_action_settings, CameraActivity.InternalCameraSettingsFragment.class);
        change(settings.internalCameraIdList, "2");
        assertEquals(2, core(id).internalCameraId);
        // Turning auto rotation off leaves a rotation step from 0 to 3; each tap of rotate adds
        // one modulo 4, so 3 goes to 0.
        change(settings.autoRotationSwitch, false);
        int rotation = core(id).internalCameraRotation;
        assertTrue(rotation >= 0 && rotation <= 3);
        settings.rotatePreference.performClick();
        assertEquals((rotation + 1) % 4, core(id).internalCameraRotation);

        // A new settings screen shows the choice and the switch as the core keeps them.
        settings = tab(openSettings(id), R.id.bottom_action_settings, CameraActivity.InternalCameraSettingsFragment.class);
        assertEquals("2", settings.internalCameraIdList.getValue());
        assertFalse(settings.autoRotationSwitch.isChecked());
    }
}
