/*
 * The application: app-wide state (cameras, configuration, camera mode, device id), the in-memory
 * log, the shared dialogs, the language, the status and camera listeners, and the hand-over of
 * the core's and the cloud's calls to TalvoVioCore.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.talvovio.cameracloud.R;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Process-wide state lives in static fields that onCreate fills. Most helpers depend on onCreate
 * having run: getAppContext returns the instance stored there, and the configuration, state and
 * camera list are first read from the started TalvoVioCore there.
 */
public class IpCameraRecorderApp extends Application {

    // One button of a dialog was pressed (the button's DialogInterface value)
    public interface ButtonClickListener {
        void onClick(int which);
    }

    /**
     * Adds no methods. A PermissionCallback can be passed anywhere a ButtonClickListener is taken,
     * such as showOptionsDialog.
     */
    public interface PermissionCallback extends ButtonClickListener {
    }

    /**
     * Cap on the in-memory log. Once the 5001st line is added, log drops the oldest one, so getLog
     * returns at most 5000 lines.
     */
    private static final int LOG_MAX_LINES = 5000;

    /**
     * Stays null until onCreate runs, so getAppContext and getErrorStr must not be called before
     * then.
     */
    public static IpCameraRecorderApp instance;
    /**
     * Captured again in onCreate before applyLanguage calls Locale.setDefault. An empty configured
     * language then falls back to the system locale, not to the last language applied.
     */
    public static Locale defaultLocale = Locale.getDefault();
    /**
     * Random UUID made on the first launch and kept in the default shared preferences under
     * DEVICE_ID, so later launches reuse it.
     */
    public static String deviceId = "";

    /**
     * Replaced in onCreate by the core's copy. setGlobalConfig and dispatchStatus (kinds 1 and 2)
     * replace it again later.
     */
    public static GlobalConfig globalConfig = new GlobalConfig();
    public static SystemState systemState = new SystemState();
    /**
     * Cache of the core's cameras from getCameraSet(1, 0, -1). Only refreshCameraList rewrites it,
     * and findCameraById reads only this cache, so it can lag behind the core until the next
     * refresh.
     */
    public static final List<IpCamera> cameras = new ArrayList<>();
    public static final List<IpCamera> pendingCameras = new ArrayList<>();
    public static Group currentGroup;
    /**
     * Persisted under CAMERA_MODE by setCameraMode and read back in onCreate.
     */
    public static boolean cameraMode;
    public static boolean wifiSetupNeeded;

    public static GoogleSignInHelper googleSignInHelper;
    public static FacebookSignInHelper facebookSignInHelper;

    public static View backgroundProgressBar;

    /**
     * log and getLog both lock on this deque, so appends from several threads and reads of the
     * whole log don't interleave.
     */
    private static final ArrayDeque<String> logLines = new ArrayDeque<>();
    /**
     * Holds at most one dialog: showCancellableProgressDialog dismisses the previous one before
     * making a new one.
     */
    private static ProgressDialog progressDialog;

    /**
     * Removals requested while dispatchingStatus is true wait in statusListenersToRemove.
     * dispatchStatus loops over a copy and applies them after the loop, so a listener can
     * unregister itself inside its own callback.
     */
    private static final List<AuthStateListener> statusListeners = new ArrayList<>();
    private static final List<AuthStateListener> statusListenersToRemove = new ArrayList<>();
    private static boolean dispatchingStatus;
    /**
     * Same deferred-removal scheme for camera listeners, driven by refreshCameraList and
     * dispatchingCameras.
     */
    private static final List<CamerasListener> cameraListeners = new ArrayList<>();
    private static final List<CamerasListener> cameraListenersToRemove = new ArrayList<>();
    private static boolean dispatchingCameras;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getAppContext returns this for any code run during the rest of
        // onCreate.
        instance = this;
        defaultLocale = Locale.getDefault();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty stored value means no id exists yet, so a new UUID is generated and saved with
        // apply().
        deviceId = prefs.getString("DEVICE_ID", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("DEVICE_ID", deviceId).apply();
        }
        log(Log.INFO, "IpCameraRecorderApp", "onCreate - version: " + getVersionString(this) + ", device ID: " + deviceId);

        SentryHelper.initSentry(this, getString(R.string.sentry_dsn));
        SentryHelper.setSentryUser(deviceId);

        // The core must be started before its configuration, state and cameras are read.
        // applyLanguage comes after globalConfig is loaded because it reads globalConfig.language.
        TalvoVioCore.start(this);
        globalConfig = TalvoVioCore.getGlobalConfig();
        systemState = TalvoVioCore.getSystemState();
        refreshCameraList();
        cameraMode = PrefsStore.getBooleanPref("CAMERA_MODE", false);
        applyLanguage(this);

        // The Firebase and Facebook SDKs are set up before the sign-in helpers are built.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        googleSignInHelper = new GoogleSignInHelper();
        googleSignInHelper.createSignInClient();
        facebookSignInHelper = new FacebookSignInHelper();
        facebookSignInHelper.createCallbackManager();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
        // The receiver is registered with the application context and is never unregistered, so it
        // follows Wi-Fi network state for the life of the process.
        registerReceiver(new WifiStateReceiver(), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // When the configuration asks for it, the background service is started on every process
        // start, with an empty argument.
        if (globalConfig.runInBackground) {
            MainService.startService(this, "");
        }
    }

    // ---- log

    public static void log(int priority, String tag, String message) {
        // String.valueOf turns a null message into "null". Log.println rejects a null message, and
        // the stored line then still has text.
        message = String.valueOf(message);
        Log.println(priority, tag, message);
        // Maps Android priorities VERBOSE (2) to ASSERT (7) onto "VDIWEA" by offset. For example,
        // Log.WARN is 5, and 5 - 2 = 3 gives 'W'; any priority outside that range becomes '?'.
        char level = (priority >= Log.VERBOSE && priority <= Log.ASSERT) ? "VDIWEA".charAt(priority - Log.VERBOSE) : '?';
        synchronized (logLines) {
            logLines.addLast(AppUtils.formatDateTime(AppUtils.now()) + " " + level + "/" + tag + ": " + message);
            // A while loop rather than a single removal keeps the cap even if the deque somehow
            // got more than one line over it.
            while (logLines.size() > LOG_MAX_LINES) {
                logLines.removeFirst();
            }
        }
    }

    public static String getLog() {
        // Copies the lines under the lock, each followed by a newline. Returns "" when nothing has
        // been logged.
        StringBuilder sb = new StringBuilder();
        synchronized (logLines) {
            for (String line : logLines) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    // Writes the log to the given file
    public static void getLogFile(String path) {
        // FileWriter truncates an existing file. An IOException is only logged and not thrown, so
        // the file may be partial or absent afterwards.
        try (Writer writer = new FileWriter(path)) {
            writer.write(getLog());
        } catch (IOException e) {
            log(Log.ERROR, "IpCameraRecorderApp", "getLogFile failed: " + e.getMessage());
        }
    }

    // ---- app helpers

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Gives, for example, "1.2 (34)" from versionName and versionCode, or "" when the package
     * lookup fails.
     */
    public static String getVersionString(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // Puts the configured language (or the system's when none is set) on the context's resources
    public static void applyLanguage(Context context) {
        String language = globalConfig.language;
        // The stored value is used as a language code. Locale.setDefault changes formatting for
        // the whole process, not just for this context.
        Locale locale = (language == null || language.isEmpty()) ? defaultLocale : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The context's current Configuration is changed in place and then pushed back through
        // updateConfiguration, so strings loaded from this context afterwards use the locale.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setupActivity(Activity activity) {
        // Applies the language to the activity's own resources. Call it before inflating a layout
        // for the texts to follow the configured language.
        applyLanguage(activity);
    }

    // Url-safe base64 to text; "" when the input is not base64
    public static String base64DecodeFromUrl(String text) {
        try {
            // URL_SAFE expects '-' and '_' where standard base64 has '+' and '/'. The decoded
            // bytes are read as UTF-8, and the IllegalArgumentException thrown for bad input
            // becomes a warning and "".
            return new String(Base64.decode(text, Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            log(Log.WARN, "IpCameraRecorderApp", "base64DecodeFromUrl: " + e.getMessage());
            return "";
        }
    }

    // Text for a camera's error code
    public static String getErrorStr(int errorCode) {
        // Goes through getAppContext, so it needs onCreate to have run.
        return getAppContext().getString(R.string.camera_error_code, errorCode);
    }

    // ---- dialogs

    // A message with one button; the callback (if any) gets the button pressed
    public static void showOptionsDialog(Activity activity, String message, final ButtonClickListener callback, int buttonRes) {
        // Returns without showing anything when the activity is null or finishing, because adding
        // a window for a finishing activity can fail.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // Not cancelable, so the button is the only way out. The callback then receives
        // DialogInterface.BUTTON_POSITIVE (-1).
        builder.setCancelable(false);
        builder.setPositiveButton(buttonRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onClick(which);
                }
            }
        });
        builder.create().show();
    }

    public static void showCancellableProgressDialog(Activity activity, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Dismisses any earlier dialog even when the new one won't be shown, so a dialog left from
        // another activity does not stay on screen.
        dismissProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        // Touching outside never cancels. When cancelable is true, only the back key does, and
        // that calls cancelListener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void showProgressDialog(Activity activity, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showCancellableProgressDialog(activity, message, cancelable, cancelListener);
    }

    public static void showProgress(Activity activity, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showCancellableProgressDialog(activity, message, cancelable, cancelListener);
    }

    /**
     * A dialog that cannot be cancelled and has no cancel listener.
     */
    public static void showProgressDialog(Activity activity, String message) {
        showCancellableProgressDialog(activity, message, false, null);
    }

    public static void updateProgressMessage(Activity activity, String message) {
        // Does nothing when no progress dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached. That is logged, and the field is cleared either way so the next show
            // starts fresh.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                log(Log.WARN, "IpCameraRecorderApp", "dismissProgressDialog: " + e.getMessage());
            }
            progressDialog = null;
        }
    }

    public static void hideProgressDialog() {
        dismissProgressDialog();
    }

    // Offers this phone the role its use case suggests: 1 a camera, 2 a viewer of the IP cameras
    public static void showCameraOrViewerDialog(final Activity activity, final int type) {
        // Type 1 picks the camera texts, and any other type the viewer texts. Cancel only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(type == 1 ? R.string.switch_to_camera_title : R.string.switch_to_viewer_title);
        builder.setMessage(type == 1 ? R.string.switch_to_camera_message : R.string.switch_to_ip_viewer_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Type 1 makes this phone a camera. Otherwise it becomes a viewer: deviceRole 2,
                // no background running, boot receiver off, service stopped.
                if (type == 1) {
                    enableCameraMode();
                } else {
                    globalConfig.deviceRole = 2;
                    globalConfig.runInBackground = false;
                    BootCompletedReceiver.setReceiverEnabled(activity, false);
                    MainService.stopService(activity);
                    // The fields above were changed on the shared globalConfig object. This call
                    // hands that object to the core.
                    setGlobalConfig(globalConfig);
                }
                // Both roles restart the app so the new role takes effect from a fresh start.
                MainActivity.restartApp(activity);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    // ---- state

    public static GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public static void setGlobalConfig(GlobalConfig config) {
        // Keeps the local reference and pushes the configuration to the core. The next
        // dispatchStatus with a kind other than 0 replaces it with the core's copy.
        globalConfig = config;
        TalvoVioCore.setGlobalConfig(config);
    }

    public static SystemState getSystemState() {
        // Unlike getGlobalConfig, which returns the cached object, this re-reads the state from
        // the core on every call.
        systemState = TalvoVioCore.getSystemState();
        return systemState;
    }

    public static void setCameraMode(boolean enabled) {
        cameraMode = enabled;
        PrefsStore.putBooleanPref("CAMERA_MODE", enabled);
    }

    // This phone becomes a camera: its own camera is added when it has none
    public static void enableCameraMode() {
        // Asks the core directly (refresh true), since the cache may be out of date.
        if (!hasOwnInternalCamera(true)) {
            addInternalCameraOrSetViewer();
        }
        // The cache is refreshed before the final check, which reads the cache. Camera mode is
        // therefore only turned on if the core really added an own internal camera.
        refreshCameraList();
        setCameraMode(hasOwnInternalCamera(false));
    }

    // refresh: ask the core, else use the last list
    private static List<IpCamera> cameraList(boolean refresh) {
        // Arrays.asList gives a fixed-size view over the core's array, so callers only iterate it.
        return refresh ? Arrays.asList(getCameraSet(1, 0, -1)) : cameras;
    }

    /**
     * True as soon as one camera is not internal. False for an empty list.
     */
    public static boolean hasExternalCamera(boolean refresh) {
        for (IpCamera camera : cameraList(refresh)) {
            if (!camera.isInternalCamera()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasOwnInternalCamera(boolean refresh) {
        return getOwnInternalCameraId(refresh) != -1;
    }

    /**
     * Returns the id of the first own internal camera. It returns -1 when there is none, and
     * hasOwnInternalCamera relies on that -1.
     */
    public static int getOwnInternalCameraId(boolean refresh) {
        for (IpCamera camera : cameraList(refresh)) {
            if (camera.isOwnInternalCamera()) {
                return camera.cameraId;
            }
        }
        return -1;
    }

    /**
     * Linear search of the cached list only. Returns null when no camera has the id, and getCamera
     * and getCameraById behave the same way.
     */
    public static IpCamera findCameraById(int cameraId) {
        for (IpCamera camera : cameras) {
            if (camera.cameraId == cameraId) {
                return camera;
            }
        }
        return null;
    }

    public static IpCamera getCamera(int cameraId) {
        return findCameraById(cameraId);
    }

    public static IpCamera getCameraById(int cameraId) {
        return findCameraById(cameraId);
    }

    // Reloads the configured cameras from the core and tells the camera listeners
    public static void refreshCameraList() {
        IpCamera[] cameraSet = getCameraSet(1, 0, -1);
        // The cached list is replaced before any listener runs, so a listener that calls
        // findCameraById sees the new cameras.
        cameras.clear();
        cameras.addAll(Arrays.asList(cameraSet));

        dispatchingCameras = true;
        // Loops over a copy. A listener added during a callback is therefore not called until the
        // next refresh.
        for (CamerasListener listener : new ArrayList<>(cameraListeners)) {
            listener.onCamerasChanged(cameraSet);
        }
        dispatchingCameras = false;
        // Removals requested during the loop are applied only now.
        cameraListeners.removeAll(cameraListenersToRemove);
        cameraListenersToRemove.clear();
    }

    // ---- listeners

    public static void addCameraListener(CamerasListener listener) {
        // Re-adding a listener cancels a removal still waiting from the current dispatch. Adding
        // the same listener twice keeps a single entry.
        cameraListenersToRemove.remove(listener);
        if (!cameraListeners.contains(listener)) {
            cameraListeners.add(listener);
        }
    }

    // Inside a callback the removal takes effect after the dispatch
    public static void removeCameraListenerLater(CamerasListener listener) {
        if (dispatchingCameras) {
            cameraListenersToRemove.add(listener);
        } else {
            cameraListeners.remove(listener);
        }
    }

    public static void addStatusListener(AuthStateListener listener) {
        // Same rules as addCameraListener, applied to the status listeners.
        statusListenersToRemove.remove(listener);
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    /**
     * Only registers the listener, exactly like addStatusListener, and resetLoginState does the
     * same.
     */
    public static void prepareLogin(AuthStateListener listener) {
        addStatusListener(listener);
    }

    public static void resetLoginState(AuthStateListener listener) {
        addStatusListener(listener);
    }

    // Inside a callback the removal takes effect after the dispatch
    public static void removeStatusListenerLater(AuthStateListener listener) {
        if (dispatchingStatus) {
            statusListenersToRemove.add(listener);
        } else {
            statusListeners.remove(listener);
        }
    }

    // Called by the core on the main looper when the cloud status changed: kind 0 foreground task
    // finished, 1 signed state changed, 2 login completed / configuration arrived
    static void dispatchStatus(int kind) {
        // The status is read once, before the reloads below, and every listener receives that same
        // snapshot.
        WebApiMobileStatus status = getWebApiStatusOrNew();
        log(Log.DEBUG, "IpCameraRecorderApp", "dispatchStatus: " + kind);
        // For kinds 1 and 2, the configuration and camera list are reloaded first. Camera
        // listeners are therefore called before the status listeners, and the status listeners see
        // fresh state.
        if (kind != 0) {
            globalConfig = TalvoVioCore.getGlobalConfig();
            refreshCameraList();
        }
        // The shared progress bar follows status.backgroundProgress whenever one has been set.
        if (backgroundProgressBar != null) {
            backgroundProgressBar.setVisibility(status.backgroundProgress ? View.VISIBLE : View.GONE);
        }

        dispatchingStatus = true;
        for (AuthStateListener listener : new ArrayList<>(statusListeners)) {
            // A kind other than 0, 1 or 2 calls no listener, but it still reloads the state and
            // updates the progress bar.
            switch (kind) {
                case 0:
                    listener.onForegroundTaskFinished();
                    break;
                case 1:
                    listener.onSignedChanged(status.signedIn, status.signedOut);
                    break;
                case 2:
                    listener.onLoginCompleted(status.premium);
                    break;
            }
        }
        dispatchingStatus = false;
        statusListeners.removeAll(statusListenersToRemove);
        statusListenersToRemove.clear();
        // Only after a completed login that left the user signed in, and after all listeners have
        // run, is the messaging token fetched.
        if (kind == 2 && status.signedIn) {
            MessagingService.fetchFcmToken(true);
        }
    }

    // ---- the core

    public static IpCamera[] getCameraSet(int kind, int unused, int cameraId) {
        // The methods from here to the end pass their arguments straight to TalvoVioCore and
        // return its result. None of them updates the cameras cache, so call refreshCameraList
        // after a change the UI should show.
        return TalvoVioCore.getCameraSet(kind, unused, cameraId);
    }

    public static ImageParams getImageParams(int cameraId, int imageType) {
        return TalvoVioCore.getImageParams(cameraId, imageType);
    }

    public static int isImageReady(int cameraId, int width, int height, long lastFrameTime, int imageType) {
        return TalvoVioCore.isImageReady(cameraId, width, height, lastFrameTime, imageType);
    }

    public static long renderBitmap(int cameraId, Bitmap bitmap, long lastFrameTime, int imageType) {
        return TalvoVioCore.renderBitmap(cameraId, bitmap, lastFrameTime, imageType);
    }

    public static Thumbnail getThumbnail(int cameraId, long eventTime) {
        return TalvoVioCore.getThumbnail(cameraId, eventTime);
    }

    public static void enable(int cameraId, boolean enabled) {
        TalvoVioCore.enable(cameraId, enabled);
    }

    public static void record(int cameraId, boolean on) {
        TalvoVioCore.record(cameraId, on);
    }

    public static void addNewCamera(int pendingCameraId) {
        TalvoVioCore.addNewCamera(pendingCameraId);
    }

    public static boolean removeCamera(int cameraId) {
        return TalvoVioCore.removeCamera(cameraId);
    }

    public static void setCameraHost(int cameraId, String host, int port) {
        TalvoVioCore.setCameraHost(cameraId, host, port);
    }

    public static void setCameraHub(int cameraId, String hubDeviceId) {
        TalvoVioCore.setCameraHub(cameraId, hubDeviceId);
    }

    public static void setCameraName(int cameraId, String name) {
        TalvoVioCore.setCameraName(cameraId, name);
    }

    public static void setCameraRtsp(int cameraId, String rtspUrl) {
        TalvoVioCore.setCameraRtsp(cameraId, rtspUrl);
    }

    public static void setCameraInternal(int cameraId, int width, int height, int fps, int rotation, int internalCameraId) {
        TalvoVioCore.setCameraInternal(cameraId, width, height, fps, rotation, internalCameraId);
    }

    public static void setCredentials(int cameraId, String user, String password) {
        TalvoVioCore.setCredentials(cameraId, user, password);
    }

    public static void addInternalCamera(int width, int height, int fps, int rotation, int internalCameraId) {
        TalvoVioCore.addInternalCamera(width, height, fps, rotation, internalCameraId);
    }

    public static void addInternalCameraOrSetViewer() {
        TalvoVioCore.addInternalCameraOrSetViewer();
    }

    public static void addCameraToGroup(int groupId, int cameraId) {
        TalvoVioCore.addCameraToGroup(groupId, cameraId);
    }

    public static void removeCameraFromGroup(int groupId, int cameraId) {
        TalvoVioCore.removeCameraFromGroup(groupId, cameraId);
    }

    public static boolean removeGroup(int groupId) {
        return TalvoVioCore.removeGroup(groupId);
    }

    public static int getGroupColumnCount(int groupId) {
        return TalvoVioCore.getGroupColumnCount(groupId);
    }

    public static void setGroupColumnCount(int groupId, int columnCount) {
        TalvoVioCore.setGroupColumnCount(groupId, columnCount);
    }

    public static MotionConfig getMotionConfig(int cameraId) {
        return TalvoVioCore.getMotionConfig(cameraId);
    }

    public static void setMotionConfig(int cameraId, MotionConfig config) {
        TalvoVioCore.setMotionConfig(cameraId, config);
    }

    public static MotionRoi getMotionStatus(int cameraId) {
        return TalvoVioCore.getMotionStatus(cameraId);
    }

    public static RecordingConfig getRecordingConfig(int cameraId) {
        return TalvoVioCore.getRecordingConfig(cameraId);
    }

    public static void setRecordingConfig(int cameraId, RecordingConfig config) {
        TalvoVioCore.setRecordingConfig(cameraId, config);
    }

    public static Archive getArchiveSet(int cameraId, long startMs, long stopMs, boolean daysOnly) {
        return TalvoVioCore.getArchiveSet(cameraId, startMs, stopMs, daysOnly);
    }

    public static long getEventPos(int cameraId, long posMs, int type, int direction) {
        return TalvoVioCore.getEventPos(cameraId, posMs, type, direction);
    }

    public static long playGetPos() {
        return TalvoVioCore.playGetPos();
    }

    public static void playGoTo(int cameraId, long posMs) {
        TalvoVioCore.playGoTo(cameraId, posMs);
    }

    public static void playPause(boolean pause, long stopAtMs) {
        TalvoVioCore.playPause(pause, stopAtMs);
    }

    public static void removeArchive() {
        TalvoVioCore.removeArchive();
    }

    public static void startDiscover(boolean first) {
        TalvoVioCore.startDiscover(first);
    }

    public static void startDiscoverIp(String host, int port, String user, String password, boolean first) {
        TalvoVioCore.startDiscoverIp(host, port, user, password, first);
    }

    public static void stopDiscover() {
        TalvoVioCore.stopDiscover();
    }

    public static void p2pWifiConfigure(int p2pDeviceId, String ssid, String password) {
        TalvoVioCore.p2pWifiConfigure(p2pDeviceId, ssid, password);
    }

    public static int getP2pWifiConfigureState() {
        return TalvoVioCore.getP2pWifiConfigureState();
    }

    public static void setGuiState(int guiState) {
        TalvoVioCore.setGuiState(guiState);
    }

    public static void updateAppDataPaths() {
        TalvoVioCore.updateAppDataPaths();
    }

    public static void updateAppStatus() {
        TalvoVioCore.updateAppStatus();
    }

    public static void setNetworkData(String address, String mask, String gateway) {
        TalvoVioCore.setNetworkData(address, mask, gateway);
    }

    // ---- the cloud, through the core

    public static WebApiMobileStatus getWebApiStatusOrNew() {
        // dispatchStatus reads the status through this. getWebApiStatus, getAppSettings and
        // getAccountInfo return the same status object from the core.
        return TalvoVioCore.getWebApiStatusOrNew();
    }

    public static WebApiMobileStatus getWebApiStatus(boolean unused) {
        return getWebApiStatusOrNew();
    }

    public static WebApiMobileStatus getAppSettings() {
        return getWebApiStatusOrNew();
    }

    public static WebApiMobileStatus getAccountInfo() {
        return getWebApiStatusOrNew();
    }

    public static WebApiMobileSession getWebApiSession() {
        return TalvoVioCore.getWebApiSession();
    }

    public static void webApiLogin(String email, String password) {
        TalvoVioCore.webApiLogin(email, password);
    }

    public static void webApiLoginOAuth(String token, int provider, String email, boolean foreground) {
        TalvoVioCore.webApiLoginOAuth(token, provider, email, foreground);
    }

    public static void webApiOAuth(String token, int provider, String email) {
        TalvoVioCore.webApiOAuth(token, provider, email);
    }

    public static void webApiRegister(String email, String password) {
        TalvoVioCore.webApiRegister(email, password);
    }

    public static void webApiRegisterOAuth(String token, int provider, String email) {
        TalvoVioCore.webApiRegisterOAuth(token, provider, email);
    }

    public static void webApiResetPassword(String email) {
        TalvoVioCore.webApiResetPassword(email);
    }

    public static void webApiLogout(boolean userRequest) {
        TalvoVioCore.webApiLogout(userRequest);
    }

    public static void webApiLogEvent(int type, String json) {
        TalvoVioCore.webApiLogEvent(type, json);
    }

    public static void updateNotificationToken(String token) {
        TalvoVioCore.updateNotificationToken(token);
    }

    public static void notificationUpdateReceived(int configVersion, String deviceId) {
        TalvoVioCore.notificationUpdateReceived(configVersion, deviceId);
    }

    public static Conversation getMessageSet() {
        return TalvoVioCore.getMessageSet();
    }

    public static void sendMessage(String text, String logPath, String imagePath) {
        TalvoVioCore.sendMessage(text, logPath, imagePath);
    }

    public static void addOrder(int type, String sku, String orderId, String purchaseToken, String packageName) {
        TalvoVioCore.addOrder(type, sku, orderId, purchaseToken, packageName);
    }
}
