/*
 * Runs camera discovery and lets the user pick which found cameras to add. A search first acquires
 * the multicast lock and starts app-level discovery. It then polls every 200 ms: each poll copies
 * the discovered set into the static `IpCameraRecorderApp.pendingCameras` list, which the adapter
 * also holds. When polling stops, a dialog chosen by how many new cameras appeared is shown, and
 * Save adds the selected cameras. A second path handles P2P cameras entered by device ID: after a
 * location permission check, it joins the camera's own Wi-Fi, asks for the user's Wi-Fi
 * credentials, sends them to the camera and later reconnects the user's network. State for that
 * path (cancel flag, SSIDs, password, device ID, finish listener) lives in `P2pSetupViewModel`.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoveredCameraListActivity extends androidx.appcompat.app.AppCompatActivity implements CameraListAdapter.CameraItemListener {
    private static final String TAG = "DiscoveredCameraListAct";
    /**
     * Read from the ADD_CAMERA_MODE extra: 1 starts an automatic search and 2 opens the host
     * dialog. When polling ends with nothing new, the hint to enable Wi-Fi is only added in mode
     * 1.
     */
    public int addCameraMode = 0;
    /**
     * Pre-incremented each time a discovery is started, so the flag passed to the discovery call
     * is true only on this activity's first attempt. `startDiscoveringCameras` empties the pending
     * list only while this is 1.
     */
    public int discoverAttempts = 0;
    /**
     * Size of the pending list when a search began; new cameras are counted as the current size
     * minus this, e.g. 3 before and 5 after gives 2.
     */
    public int cameraCountBeforeSearch = 0;
    /**
     * From the REGISTER_ON_FINISH extra. When true, Save and Finish continue to `SignInActivity`,
     * and an empty result first shows a one-time form asking which cameras the user has.
     */
    public boolean registerOnFinish = false;

    /**
     * Carries the discovery poll loop and the P2P configure task. `stopDiscoveringCameras` and
     * `onDestroy` clear everything on it at once. Created with the no-argument constructor while
     * the activity is built, so it runs on the main thread's looper.
     */
    public final Handler pollHandler = new Handler();
    /**
     * Carries only `CameraListPoller`, posted in `onResume` and removed in `onPause`, so that
     * poller runs only while the screen is resumed.
     */
    public final Handler uiHandler = new Handler();

    public CameraListAdapter cameraListAdapter;
    public FrameLayout searchingFrameLayout;
    public TextView titleTextView;
    public TextView foundCameraTextView;
    public TextView stopTextView;
    /**
     * What the overlay's Stop text invokes; `showSearchingFrame` replaces it whenever a new search
     * or connection step begins.
     */
    public SearchCallback searchCallback;

    /**
     * Copies the latest image params for each pending camera by index and refreshes that row. A
     * null result keeps the camera's previous params, but the row is refreshed either way.
     */
    public void syncCameraImageParams(){
        for(int i=0; i<IpCameraRecorderApp.pendingCameras.size(); ++i) {
            IpCamera pendingCamera = IpCameraRecorderApp.pendingCameras.get(i);
            ImageParams params = IpCameraRecorderApp.getImageParams(pendingCamera.cameraId,0);
            if(params != null)
                pendingCamera.imageParams = params;
            cameraListAdapter.updateItem(i);
        }
    }

    /**
     * Obtained through `ViewModelProvider`, so the P2P setup state outlives a configuration change
     * of this activity.
     */
    public P2pSetupViewModel discoveryViewModel;
    public Button saveButton;
    public Button addAnotherButton;

    /**
     * Routes the toolbar Up arrow through `onBackPressed`, so the guard that blocks leaving during
     * a search applies to it too.
     */
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Given to the adapter. For message 1 it reads cameraId, width and height from the bundle and
     * finds the pending camera with that ID by a linear scan. It then overwrites the width and
     * height of that camera's existing params. The message has no effect if no camera matches or
     * the camera has no params yet.
     */
    public Handler imageParamsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                int cameraId = bundle.getInt("cameraId");
                int width = bundle.getInt("width");
                int height = bundle.getInt("height");

                IpCamera pCamera = null;
                for (int i=0; i<IpCameraRecorderApp.pendingCameras.size(); ++i) {
                    pCamera = IpCameraRecorderApp.pendingCameras.get(i);
                    if (pCamera.cameraId == cameraId)
                        break;
                    // Reset on every miss, so a scan that finds no match leaves null instead of
                    // the last camera visited.
                    pCamera = null;
                }
                if (pCamera != null && pCamera.imageParams != null) {
                    pCamera.imageParams.width = width;
                    pCamera.imageParams.height = height;
                }
            }
        }
    };

    /**
     * Sets the cancel flag first, so a Wi-Fi connect callback that arrives later returns without
     * acting. It then hides the overlay, reconnects the user's saved network and reports the end
     * through `finishListener`. That listener must already have been set by `askForHost` or
     * `stopDiscoveringCameras`.
     */
    public static void cancelP2pCamera(DiscoveredCameraListActivity activity) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "cancelP2pCamera");
        activity.discoveryViewModel.cancelled = true;
        activity.hideSearchingFrame();
        activity.restoreUserWifi();
        activity.discoveryViewModel.finishListener.onFinished();
    }

    /**
     * While the searching overlay is visible, Back does nothing; the search can only be left
     * through its Stop text.
     */
    @Override public void onBackPressed() {
        if (searchingFrameLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * Flips the camera's selected flag, which the Save handler later reads to decide what to add.
     */
    @Override public void onItemChecked(int position) {
        IpCamera pendingCamera = IpCameraRecorderApp.pendingCameras.get(position);
        pendingCamera.selected = !pendingCamera.selected;
        cameraListAdapter.notifyItemChanged(position);
    }

    /**
     * Captures the camera ID, not the position, for the OK listener; a poll that rebuilds the list
     * can shift positions while the dialog is open. The dialog is not cancelable, so it closes
     * only through OK or Cancel.
     */
    @Override public void onCameraCredentialsRequested(int position) {
        int cameraId = IpCameraRecorderApp.pendingCameras.get(position).cameraId;
        View credentialsView = LayoutInflater.from(this).inflate(R.layout.camera_credentials_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(credentialsView);

        EditText loginNameEditText = credentialsView.findViewById(R.id.login_name);
        EditText loginPasswordEditText = credentialsView.findViewById(R.id.login_password);

        alertDialogBuilder.setTitle(getString(R.string.authentication_message_title));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.ok, new CredentialsDialogListener(this, loginNameEditText, loginPasswordEditText, cameraId));
        alertDialogBuilder.setNegativeButton(R.string.cancel, new CredentialsCancelListener(this));

        // Skips showing a dialog window for an activity that is already finishing.
        if (!isFinishing()) {
            alertDialogBuilder.show();
        }
    }

    /**
     * Item taps, long presses and purchase clicks have no action on this screen; only checking and
     * credentials are handled.
     */
    @Override public void onItemClick(int position) {
    }

    @Override public void onCameraLongClick(int position) {
    }

    @Override public void onPurchaseClick() {
    }

    /**
     * Builds the screen in this order: language, layout, view model, toolbar, hidden action
     * buttons, list, searching overlay, then the mode dispatch. The shared pending list is emptied
     * before the adapter is built around it, so each new instance starts with an empty list.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before `setContentView`, so whatever it changes is in place when the layout
        // inflates.
        IpCameraRecorderApp.applyLanguage(this);
        setTitle("");

        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onCreate");
        setContentView(R.layout.activity_discover);

        // Model
        discoveryViewModel = new ViewModelProvider(this).get(P2pSetupViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        saveButton = findViewById(R.id.saveButton);
        // Save and Add another stay hidden until an end-of-search dialog's OK or Finish button
        // reveals them.
        saveButton.setVisibility(View.GONE);

        // Adds every checked pending camera. If registration follows, it sets the column count to
        // 1 for up to two enabled cameras and to 2 otherwise (3 cameras give 2 columns), then
        // opens sign-in and finishes. Otherwise it restarts the app.
        saveButton.setOnClickListener(v -> {
            // enable pending cameras
            for(int i = 0; i < IpCameraRecorderApp.pendingCameras.size(); ++i) {
                IpCamera pendingCamera = IpCameraRecorderApp.pendingCameras.get(i);
                if(pendingCamera.selected) {
                    IpCameraRecorderApp.addNewCamera(pendingCamera.cameraId);
                }
            }

            if(registerOnFinish) {
                int enabledCamerasNum = IpCameraRecorderApp.getCameraSet(1, 0, -1).length;
                IpCameraRecorderApp.setGroupColumnCount(0, (enabledCamerasNum <= 2) ? 1 : 2);
                Intent intent = new Intent(this, SignInActivity.class);
                intent.putExtra("ALLOW_RETURN", /*allowReturn=*/true);
                intent.putExtra("MODE", 2);
                intent.putExtra("REGISTER_ON_FINISH", /*registerOnFinish=*/true);
                startActivity(intent);
                finish();
            }
            else
                MainActivity.restartApp(this);
        });

        addAnotherButton = findViewById(R.id.addAnotherButton);
        addAnotherButton.setVisibility(View.GONE);
        // Offers the search-again, manual-add and finish choices again after a first result has
        // been accepted.
        addAnotherButton.setOnClickListener(v -> showAddCameraDialog(DiscoveredCameraListActivity.this));

        RecyclerView cameraListView = findViewById(R.id.camera_list_view);
        cameraListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cameraListView.setLayoutManager(layoutManager);

        // No item animations
        cameraListView.setItemAnimator(null);

        // Archive browser: don't use
        ArchiveBrowserView archiveBrowser = findViewById(R.id.archiveBrowserView);
        // The layout includes an archive browser that this screen keeps hidden.
        archiveBrowser.setVisibility(View.GONE);

        // Searching
        searchingFrameLayout = findViewById(R.id.searchingFrameLayout);
        titleTextView = findViewById(R.id.titleTextView);
        foundCameraTextView = findViewById(R.id.foundCameraTextView);
        foundCameraTextView.setText("");
        foundCameraTextView.setVisibility(View.INVISIBLE);
        stopTextView = findViewById(R.id.stopTextView);
        // Delegates to whichever callback the latest `showSearchingFrame` call installed, so Stop
        // cancels the step that is currently running.
        stopTextView.setOnClickListener(view -> {
            searchCallback.cancel();
        });

        // Callback in effect before any search begins; every later overlay display replaces it.
        searchCallback = new DiscoveredCameraAction(this, 0);

        Intent intent = getIntent();
        registerOnFinish = intent.getBooleanExtra("REGISTER_ON_FINISH", false);

        // The list is static and shared with the rest of the app, so entries from an earlier visit
        // are dropped here.
        IpCameraRecorderApp.pendingCameras.clear();

        RecyclerView cameraList = findViewById(R.id.camera_list_view);
        // The adapter receives the same list instance. `updateCameraList` therefore edits that
        // list in place and calls `notifyDataSetChanged` rather than handing over a new list.
        cameraListAdapter = new CameraListAdapter(IpCameraRecorderApp.pendingCameras, cameraList, this, imageParamsHandler, 0, 2, false, false, true);
        cameraList.setAdapter(cameraListAdapter);

        Bundle extras = getIntent().getExtras();

        // Only modes 1 and 2 start anything. A missing extra reads as 0 and starts no search or
        // dialog.
        if (extras != null) {
            addCameraMode = extras.getInt("ADD_CAMERA_MODE");

            if (addCameraMode == 1) {
                searchForCameras();
            }

            if (addCameraMode == 2) {
                hideSearchingFrame();
                // Cancelling the host dialog in this mode closes the activity, because nothing
                // else is running on the screen.
                askForHost(() -> finish());
            }
        }

    }

    /**
     * Saves the network the phone is on now, so `restoreUserWifi` can return to it. The camera's
     * access point name is "MV" followed by the entered digits, e.g. 1234567 gives MV1234567; it
     * is joined with an empty password. Both callbacks return early once the flow has been
     * cancelled.
     */
    public final void connectToCameraWifi(){
        discoveryViewModel.userWifiSsid = WifiStateReceiver.getWifiSsid(this);
        // Requires `hostAddress` to hold the digits accepted as a device ID in `askForHost`.
        discoveryViewModel.cameraWifiSsid = "MV" + hostAddress;

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("connectToCameraWifi: ");
        logMsg.append(discoveryViewModel.cameraWifiSsid);
        logMsg.append(", store user WiFi SSID: ");
        logMsg.append(discoveryViewModel.userWifiSsid);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, logMsg.toString());

        showSearchingFrame(new DiscoveredCameraAction(this, 2), getString(R.string.connecting_to) + " " + discoveryViewModel.cameraWifiSsid);

        WifiConnector.connect(getApplicationContext(), discoveryViewModel.cameraWifiSsid, "", new WifiConnector.ConnectionCallback() {

            @Override public void onConnected() {
                if(discoveryViewModel.cancelled)
                    return;

                hideSearchingFrame();
                StringBuilder logMsg = new StringBuilder();
                logMsg.append("connectToCameraWifi: ");
                logMsg.append(discoveryViewModel.cameraWifiSsid);
                logMsg.append(" connected!");
                IpCameraRecorderApp.log(Log.DEBUG, TAG, logMsg.toString());
                // Once on the camera's network, the next step collects the user's Wi-Fi SSID and
                // password to send to the camera.
                askForUserWifiPassword();
            }

            @Override public void onConnectFailed(int status) {
                if(discoveryViewModel.cancelled)
                    return;

                hideSearchingFrame();
                StringBuilder logMsg = new StringBuilder();
                logMsg.append("connectToCameraWifi: ");
                logMsg.append(discoveryViewModel.cameraWifiSsid);
                logMsg.append(" failed: ");
                logMsg.append(status);
                IpCameraRecorderApp.log(Log.DEBUG, TAG, logMsg.toString());

                // On failure, the only offered action is a fresh automatic search.
                IpCameraRecorderApp.showOptionsDialog(DiscoveredCameraListActivity.this, getString(R.string.p2p_camera_wifi_connection_failed, discoveryViewModel.cameraWifiSsid),
                        which-> searchForCameras(), R.string.search_again);
            }
        });
    }

    /**
     * Registers a receiver for Wi-Fi scan results and requests a scan. The results callback hides
     * the overlay, logs the scan time and logs each SSID that looks like a P2P camera access
     * point: "MV" followed by 7 to 9 digits.
     */
    public final void searchP2pCameraWifi(){
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "searchP2pCameraWifi");

        // Snapshot for the new-camera count, as in a regular search.
        cameraCountBeforeSearch = IpCameraRecorderApp.pendingCameras.size();
        foundCameraTextView.setVisibility(View.GONE);
        showSearchingFrame(new DiscoveredCameraAction(this, 1), null);

        long time0 = System.nanoTime();
        WifiConnector.ScanCallback cb = new WifiConnector.ScanCallback() {
            @Override public void onResults(List<ScanResult> wifiList) {
                hideSearchingFrame();
                // Nanoseconds divided by 1,000,000 give milliseconds, e.g. 1,500,000,000 ns logs
                // 1500 ms.
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "Searching time: " + (System.nanoTime() - time0) / 1000000 + " ms");

                if(wifiList != null) {
                    Iterator<ScanResult> it = wifiList.iterator();
                    while(it.hasNext()) {
                        ScanResult wifiNetwork = it.next();
                        String ssid = wifiNetwork.SSID;
                        Pattern p = Pattern.compile("^MV\\d{7,9}$");
                        Matcher m = p.matcher(ssid);
                        if (m.find()) {
                            IpCameraRecorderApp.log(Log.DEBUG, TAG, "P2pCamera found: " + ssid);
                        }
                    }
                }
            }
        };

        IpCameraRecorderApp.log(Log.DEBUG, "P2pCamera", "findCameraWifi");
        WifiScanResultListener wifiScanTask = new WifiScanResultListener(cb);
        registerReceiver(wifiScanTask, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // If the scan request is refused, the listener's `onReceive` is called at once with a null
        // intent instead of waiting for a results broadcast.
        if (!((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).startScan()) wifiScanTask.onReceive(this, null);
    }

    /**
     * Like `cancelP2pCamera`, but it ends through `stopDiscoveringCameras`, so the normal
     * end-of-search dialogs follow instead of the finish listener.
     */
    public final void cancelSearchP2pCamera(){
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "cancelSearchP2pCamera");
        discoveryViewModel.cancelled = true;
        hideSearchingFrame();
        restoreUserWifi();
        stopDiscoveringCameras();
    }

    /**
     * Used when the phone has left the camera's network by the time the credentials are entered.
     * `P2pReconnectCallback` handles the outcome of rejoining it.
     */
    private void reconnectToP2pCameraWifiAndReconfigure(){
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "reconnectToP2pCameraWifiAndReconfigure");

        showSearchingFrame(new DiscoveredCameraAction(this, 4), getString(R.string.connecting_to) + " " + discoveryViewModel.cameraWifiSsid);

        WifiConnector.connect(getApplicationContext(), discoveryViewModel.cameraWifiSsid, "", new P2pReconnectCallback(this));
    }

    /**
     * Logs the target with the password masked, shows the overlay titled with the device ID and
     * passes the user's SSID and password to the app for that device. It then schedules
     * `P2pWifiConfigureTask` after 200 ms on `pollHandler`, so stopping discovery or destroying
     * the activity also removes that task.
     */
    public static void reconfigureP2pCameraWifi(DiscoveredCameraListActivity activity){
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("reconfigureP2pCameraWifi: ").append(activity.discoveryViewModel.p2pDeviceId).append(", ").append(activity.discoveryViewModel.userWifiSsid).append(", ").append("***");
        IpCameraRecorderApp.log(Log.DEBUG, TAG, logMsg.toString());

        StringBuilder title = new StringBuilder();
        title.append(activity.getString(R.string.setting_up_camera)).append(" ").append(activity.discoveryViewModel.p2pDeviceId);
        activity.showSearchingFrame(new DiscoveredCameraAction(activity, 3), title.toString());
        IpCameraRecorderApp.p2pWifiConfigure(/*deviceId=*/activity.discoveryViewModel.p2pDeviceId, /*ssid=*/activity.discoveryViewModel.userWifiSsid, /*password=*/activity.discoveryViewModel.userWifiPassword);

        activity.pollHandler.postDelayed(new P2pWifiConfigureTask(activity),  /*delay=*/200);
    }

    /**
     * Prefills the last entered host. On OK, a string of 7 to 9 digits starts the P2P path;
     * anything else is treated as an address for manual discovery. Cancel calls the listener, but
     * the manual path does not; it ends when polling stops in `stopDiscoveringCameras`.
     */
    public final void askForHost(OnFinishedListener listener){
        StringBuilder msg = new StringBuilder();
        msg.append("askForHost: ").append((hostAddress == null)? "NULL" : hostAddress);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, msg.toString());

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.enter_camera_ip_or_rtsp_address);

        final EditText text = new EditText(this);
        if(hostAddress != null)
            text.setText(hostAddress);

        alert.setView(text);
        alert.setCancelable(false);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                listener.onFinished();
            }
        });

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int whichButton) {
                hostAddress = text.getText().toString();
                // A P2P camera is entered by its 7 to 9 digit device ID
                boolean isP2pCameraDeviceId = hostAddress.matches("^\\d{7,9}$");
                if(isP2pCameraDeviceId) {
                    IpCameraRecorderApp.log(Log.DEBUG, TAG, "It semms to be a P2P camera device ID: " + hostAddress);
                    // At most 9 digits means at most 999,999,999, which fits in an int, so
                    // `parseInt` cannot overflow here.
                    discoveryViewModel.p2pDeviceId = Integer.parseInt(hostAddress);
                    // Stored so that later steps, such as a refused permission or a cancelled
                    // credentials dialog, can report the end of the flow.
                    discoveryViewModel.finishListener = listener;
                    checkConnectedWifiPermission();
                }
                else
                    addCameraManually();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                listener.onFinished();
            }
        });

        if (!isFinishing()) {
            alert.show();
        }
    }

    /**
     * Prefills the SSID that was active before switching to the camera and focuses the SSID field
     * when none is known. On OK, the credentials are sent at once if the phone is still on the
     * camera's network; otherwise the phone first rejoins that network. Cancel and back report
     * through `finishListener`.
     */
    public final void askForUserWifiPassword() {
        StringBuilder msg = new StringBuilder();
        msg.append("askForUserWifiPassword: ").append(discoveryViewModel.userWifiSsid);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, msg.toString());

        LayoutInflater li = LayoutInflater.from(this);
        View loginDialogView = li.inflate(R.layout.wifi_ssid_password_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(loginDialogView);

        final EditText ssidTextEdit =  loginDialogView.findViewById(R.id.wifiSsidTextEdit);
        final EditText passwordTextEdit = loginDialogView.findViewById(R.id.wifiPasswordEditText);
        ssidTextEdit.setText(discoveryViewModel.userWifiSsid);

        if(discoveryViewModel.userWifiSsid == null)
            ssidTextEdit.requestFocus();

        alertDialogBuilder.setTitle(getString(R.string.enter_ssid_password_of_your_wifi));
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                discoveryViewModel.finishListener.onFinished();
            }
        });

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                discoveryViewModel.userWifiSsid = ssidTextEdit.getText().toString();
                discoveryViewModel.userWifiPassword = passwordTextEdit.getText().toString();
                StringBuilder logMsg = new StringBuilder();
                logMsg.append("Got password: ").append("***");
                IpCameraRecorderApp.log(Log.DEBUG, TAG, logMsg.toString());

                String SSID = WifiStateReceiver.getWifiSsid(getApplicationContext());
                // A null current SSID makes `equals` false, so that case takes the reconnect
                // branch.
                if(discoveryViewModel.cameraWifiSsid.equals(SSID))
                    reconfigureP2pCameraWifi(DiscoveredCameraListActivity.this);
                else {
                    StringBuilder msg = new StringBuilder();
                    msg.append("Current WiFi is not P2P AP: ").append(SSID).append(". Reconnect to ").append(discoveryViewModel.cameraWifiSsid);
                    IpCameraRecorderApp.log(Log.DEBUG, TAG, msg.toString());
                    reconnectToP2pCameraWifiAndReconfigure();
                }
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                discoveryViewModel.finishListener.onFinished();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog is built but not shown for a finishing activity, and the OK button wiring
        // below is skipped.
        if (isFinishing()) {
            return;
        }
        alertDialog.show();

        // `AlertDialog` buttons exist only after `show`, which is why this lookup comes
        // afterwards. OK stays disabled while the SSID field is empty.
        final Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setEnabled(!ssidTextEdit.getText().toString().isEmpty());
        ssidTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                okButton.setEnabled(!s.toString().isEmpty());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String hostAddress;
    /**
     * Holds a multicast lock during discovery, starts discovery of the entered host with port 0
     * and empty strings, then shows the default overlay and begins polling.
     */
    private void addCameraManually(){
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "addCameraManually: searching HOST: " + hostAddress);
        MulticastLockHolder.acquire();
        IpCameraRecorderApp.startDiscoverIp(hostAddress, /*port=*/0, "", "", (++discoverAttempts == 1));
        showSearchingFrame(null, null);
        startDiscoveringCameras();
    }

    /**
     * Same sequence as the manual path, but starts general discovery instead of targeting one
     * host.
     */
    public final void searchForCameras(){
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "searchForCameras: searching UUIDs");
        MulticastLockHolder.acquire();
        IpCameraRecorderApp.startDiscover((++discoverAttempts == 1));
        foundCameraTextView.setVisibility(View.GONE);
        showSearchingFrame(null, null);
        startDiscoveringCameras();
    }

    /**
     * Clears the cancel flag, so a leftover flag from an earlier flow does not silence the
     * callbacks of the new one. A null callback installs the default `DiscoveredCameraAction`
     * variant, and a null title shows the standard search message.
     */
    public final void showSearchingFrame(SearchCallback callback, String title){
        searchingFrameLayout.setVisibility(View.VISIBLE);
        discoveryViewModel.cancelled = false;
        if(callback != null)
            searchCallback = callback;
        else
            searchCallback = new DiscoveredCameraAction(this, 5);

        if(title != null)
            titleTextView.setText(title);
        else
            titleTextView.setText(R.string.search_cameras_message);
    }

    /**
     * Also makes the Stop text visible again, so it shows the next time the overlay appears.
     */
    public final void hideSearchingFrame(){
        stopTextView.setVisibility(View.VISIBLE);
        searchingFrameLayout.setVisibility(View.GONE);
    }

    /**
     * Static so the button listeners can be given the activity directly. The dialog is modal: it
     * cannot be cancelled by Back or by touching outside.
     */
    public static void showAddCameraDialog(DiscoveredCameraListActivity context){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.add_camera_message_title);
        alert.setPositiveButton(R.string.search_again, new RetryDiscoveryListener(context));
        alert.setNegativeButton(R.string.add_camera_manually, new DiscoveryDialogListener(context));
        alert.setNeutralButton(R.string.finish, new DismissDialogListener(context));

        alert.setCancelable(false);

        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);    // modal

        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Removes every pending task on `pollHandler` and hides the overlay. Unless the activity is
     * finishing, it then picks one of four outcomes. With no new cameras, registration pending and
     * the form not yet shown, it shows the help form. With no new cameras otherwise, it shows the
     * no-cameras dialog. With new cameras and the phone on a matching camera access point, it
     * starts the credentials step. Otherwise it shows the found-cameras dialog.
     */
    public void stopDiscoveringCameras() {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "stopDiscoveringCameras");
        pollHandler.removeCallbacksAndMessages(null);
        hideSearchingFrame();

        if(DiscoveredCameraListActivity.this.isFinishing()) {
            return;
        }

        int newCameraCount = IpCameraRecorderApp.pendingCameras.size() - cameraCountBeforeSearch;
        if(newCameraCount == 0) {
            if(registerOnFinish && !discoveryViewModel.userCameraFormShown) {
                // Ask user for cameras reguest
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                LayoutInflater adbInflater = getLayoutInflater();
                adb.setTitle(R.string.cameras_not_found_help_us);
                adb.setCancelable(false);

                View dialogView = adbInflater.inflate(R.layout.user_camera_form, null);
                Spinner cameraCountSpinner = dialogView.findViewById(R.id.cameraCountSpinner);
                // A one-element array lets the spinner listener record the chosen count where the
                // Search again listener can read it.
                final int[] selectedCameraCount = {0};
                EditText cameraNamesEditText = dialogView.findViewById(R.id.cameraNamesEditText);

                adb.setView(dialogView);
                adb.setPositiveButton(R.string.search_again, new CameraNamesSearchListener(this, selectedCameraCount, cameraNamesEditText));
                adb.setNegativeButton(R.string.skip, new DiscoveredCameraClickListener(this));

                AlertDialog dialog = adb.create();
                // The show listener is attached before `show`; the spinner listener is attached
                // after `show` and is given the created dialog.
                dialog.setOnShowListener(new DialogShowListener(this, dialog));
                dialog.show();

                cameraCountSpinner.setOnItemSelectedListener(new CameraCountSpinnerListener(this, dialog, selectedCameraCount));

                // Kept in the view model, so the form appears at most once per setup, even across
                // configuration changes.
                discoveryViewModel.userCameraFormShown = true;

            }
            else {

                //found no new cameras
                StringBuilder msg = new StringBuilder();
                // Suggests enabling Wi-Fi only for an automatic search done without a Wi-Fi
                // connection.
                boolean suggestEnableWifi = !WifiStateReceiver.isWifiConnected() && (addCameraMode == 1);

                // Looks through all known cameras for one of type 4 whose internal device ID
                // equals this device's ID. The add-internal-camera button is offered only when
                // there is none and nothing is pending.
                boolean internalCameraPresent = false;
                for (IpCamera pCamera : IpCameraRecorderApp.cameras) {
                    if ((pCamera.cameraType == 4) && pCamera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId)) {
                        internalCameraPresent = true;
                        break;
                    }
                }

                msg.append(getString(R.string.no_cameras_found_message));
                if (suggestEnableWifi) {
                    msg.append("\n\n");
                    msg.append(getString(R.string.no_wifi_on_discover_warning));
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.add_camera_message_title);
                alertDialogBuilder.setMessage(msg.toString());
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

                alertDialogBuilder.setPositiveButton(R.string.advanced_search, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Advanced search checks the location permission first, then scans for P2P
                        // access points.
                        checkWifiPermission();
                    }
                });

                if (IpCameraRecorderApp.pendingCameras.size() == 0 && !internalCameraPresent) {
                    alertDialogBuilder.setNegativeButton(R.string.add_internal_camera, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(DiscoveredCameraListActivity.this, AddInternalCameraActivity.class);
                            intent.putExtra("REGISTER_ON_FINISH", /*registerOnFinish=*/registerOnFinish);
                            startActivity(intent);
                            finish();
                        }
                    });


                }
                else
                    alertDialogBuilder.setNegativeButton(R.string.add_camera_manually, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passing `stopDiscoveringCameras` as the listener means cancelling
                            // the host dialog brings this result dialog back.
                            askForHost(() -> stopDiscoveringCameras());
                        }
                    });

                alertDialogBuilder.setNeutralButton(R.string.finish, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With pending cameras, Finish reveals the selection UI. With none, it
                        // goes to sign-in when registration is pending and closes this screen
                        // either way.
                        if(IpCameraRecorderApp.pendingCameras.size() > 0) {
                            getSupportActionBar().show();
                            setTitle(R.string.select_cameras_title);
                            saveButton.setVisibility(View.VISIBLE);
                            addAnotherButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            if (registerOnFinish) {
                                Intent intent = new Intent(DiscoveredCameraListActivity.this, SignInActivity.class);
                                intent.putExtra("MODE", 2);
                                intent.putExtra("REGISTER_ON_FINISH", registerOnFinish);
                                intent.putExtra("ALLOW_RETURN", true);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }
                });

                AlertDialog alert = alertDialogBuilder.create();
                alert.setCanceledOnTouchOutside(false);    // modal
                alert.show();
            }
            return;
        }

        String activeSSID = WifiStateReceiver.getWifiSsid(getApplicationContext());
        StringBuilder msg = new StringBuilder();
        msg.append("New cameras: ").append(newCameraCount).append(", active SSID: ").append(activeSSID);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, msg.toString());

        boolean isD100Camera = false;
        // The pattern ensures the text after "MV" is 7 to 9 digits, so `substring(2)` parses
        // without overflow, e.g. MV12345678 gives 12345678. That number is matched against the
        // device IDs of type 5 pending cameras.
        if(activeSSID != null && activeSSID.matches("^MV\\d{7,9}$")) {
            for (IpCamera pCamera : IpCameraRecorderApp.pendingCameras) {
                if(pCamera.cameraType == 5) {
                    if(pCamera.p2pDeviceId == Integer.parseInt(activeSSID.substring(2))) {
                        isD100Camera = true;
                        break;
                    }
                }
            }
        }

        if(isD100Camera){
            discoveryViewModel.cameraWifiSsid = activeSSID;
            discoveryViewModel.p2pDeviceId = WifiConnector.getCameraId(activeSSID);   // fetch device id
            // Runs when the credentials step ends or is cancelled, and reveals the camera
            // selection UI as the found-cameras dialog would.
            OnFinishedListener canceled = new OnFinishedListener() {
                @Override public void onFinished() {
                    getSupportActionBar().show();
                    setTitle(R.string.select_cameras_title);
                    saveButton.setVisibility(View.VISIBLE);
                    addAnotherButton.setVisibility(View.VISIBLE);
                }
            };

            discoveryViewModel.finishListener = canceled;
            foundCameraTextView.setVisibility(View.GONE);
            askForUserWifiPassword();
        }
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.good_message_title);

            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getSupportActionBar().show();
                    setTitle(R.string.select_cameras_title);
                    saveButton.setVisibility(View.VISIBLE);
                    addAnotherButton.setVisibility(View.VISIBLE);
                }
            });

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

            // Picks the wording by count: 1 uses the singular text, 2 to 4 one format string and 5
            // or more another, e.g. 3 uses the 2d format.
            if (newCameraCount == 1)
                alertDialogBuilder.setMessage(R.string.we_found_1_your_camera);
            else if (newCameraCount < 5)
                alertDialogBuilder.setMessage(String.format(getString(R.string.we_found_2d_of_your_cameras), newCameraCount));
            else
                alertDialogBuilder.setMessage(String.format(getString(R.string.we_found_5d_of_your_cameras), newCameraCount));

            Dialog dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);    // modal

            if (!DiscoveredCameraListActivity.this.isFinishing()) {
                dialog.show();
            }
        }

    }

    /**
     * Resets the poll counter, empties the pending list only on the first attempt and snapshots
     * its size. It then schedules a runnable that refreshes the list every 200 ms.
     */
    public void startDiscoveringCameras() {
        pollCount = 0;
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "startDiscoveringCameras");

        if(discoverAttempts == 1)
            IpCameraRecorderApp.pendingCameras.clear();

        cameraCountBeforeSearch = IpCameraRecorderApp.pendingCameras.size();
        foundCameraTextView.setVisibility(View.GONE);

        pollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter is checked before it is incremented. Runs 1 to 50 refresh the list,
                // and run 51 stops, at about 51 × 200 ms = 10.2 s after the start.
                if (pollCount++ == 50) {    // Polling timed out
                    stopDiscoveringCameras();
                    return;
                }

                updateCameraList();
                pollHandler.postDelayed(this,   /*delay=*/200);
            }
        }, /*delay=*/200);
    }

    /**
     * Treats the discovered set as changed if its length differs or any ID differs at the same
     * index, so reordering alone counts as a change. On change, it replaces the shared list's
     * contents in place and updates the found-count text. Image params are then refreshed for
     * every row, even when the set is null or unchanged.
     */
    public void updateCameraList(){
        boolean changed = false;
        IpCamera[] cameras = IpCameraRecorderApp.getCameraSet(2, 0, -1);
        if(cameras != null) {
            if(cameras.length != IpCameraRecorderApp.pendingCameras.size())
                changed = true;

            if(!changed) {
                for (int i = 0; i < cameras.length; ++i) {
                    IpCamera pendingCamera = IpCameraRecorderApp.pendingCameras.get(i);
                    if (cameras[i].cameraId != pendingCamera.cameraId) {
                        changed = true;
                        break;
                    }
                }
            }

            if(changed) {
                IpCameraRecorderApp.log(Log.DEBUG, TAG, "updateCameraList: " + cameras.length);

                IpCameraRecorderApp.pendingCameras.clear();
                IpCameraRecorderApp.pendingCameras.addAll(Arrays.asList(cameras));
                cameraListAdapter.notifyDataSetChanged();

                // Counted against the pre-search snapshot, e.g. 2 before and 5 now gives 3, shown
                // with the 2–4 format.
                int newCameraCount = cameras.length - cameraCountBeforeSearch;
                if(newCameraCount > 0) {
                    foundCameraTextView.setVisibility(View.VISIBLE);
                    if (newCameraCount == 1)
                        foundCameraTextView.setText(getString(R.string.found_1_camera));
                    else if (newCameraCount < 5)
                        foundCameraTextView.setText(String.format(getString(R.string.found_2d_camera), newCameraCount));
                    else
                        foundCameraTextView.setText(String.format(getString(R.string.found_5d_camera), newCameraCount));
                }
            }
        }

        for(int i=0; i<IpCameraRecorderApp.pendingCameras.size(); ++i) {
            IpCamera tempCamera = IpCameraRecorderApp.pendingCameras.get(i);
            ImageParams params = IpCameraRecorderApp.getImageParams(tempCamera.cameraId,0);
            if(params != null)
                tempCamera.imageParams = params;
            cameraListAdapter.updateItem(i);
        }
    }

    /**
     * Only the first permission and result are checked. For request 1, fine location granted
     * continues the P2P connection; otherwise the flow ends through `finishListener`. For request
     * 2, a grant starts the access point scan; a refusal closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onRequestPermissionsResult: " + requestCode);

        if (requestCode == 1) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectToCameraWifi();
            }
            else {
                discoveryViewModel.finishListener.onFinished();
            }
        }

        if (requestCode == 2) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchP2pCameraWifi();
            }
            else {
                finish();
            }
        }
    }

    /**
     * With location permission, scans at once. Without it, an explanation dialog comes first, and
     * its listener handles the request.
     */
    private void checkWifiPermission(){
        if (LocationPermissionChecker.hasLocationPermission(this))  {
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "searchWifiPermission: permission granted already");
            searchP2pCameraWifi();
        } else {
            String msg = getString(R.string.wifi_scan_location_permission_info);
            IpCameraRecorderApp.showOptionsDialog(DiscoveredCameraListActivity.this, msg, new WifiScanPermissionAskListener(DiscoveredCameraListActivity.this), R.string.next);
        }
    }

    /**
     * Same check as `checkWifiPermission`, but a granted permission leads to joining the camera's
     * network.
     */
    private void checkConnectedWifiPermission(){
        if (LocationPermissionChecker.hasLocationPermission(this))  {
            IpCameraRecorderApp.log(Log.DEBUG, TAG, "checkConnectedWifiPermission: permission granted already");
            connectToCameraWifi();
        } else {
            String msg = getString(R.string.wifi_scan_location_permission_info);
            IpCameraRecorderApp.showOptionsDialog(DiscoveredCameraListActivity.this, msg, new WifiPermissionAskListener(DiscoveredCameraListActivity.this), R.string.next);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onSaveInstanceState");
    }

    /**
     * Reconnects only when a user SSID was saved and differs from the active one. A null password
     * is sent as empty, and no result callback is given.
     */
    public final void restoreUserWifi(){
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "restoreUserWifi");
        String activeSSID = WifiStateReceiver.getWifiSsid(this);
        if (discoveryViewModel.userWifiSsid != null && !discoveryViewModel.userWifiSsid.equals(activeSSID)) {
            StringBuilder msg = new StringBuilder();
            msg.append("restoreUserWifi: ").append(activeSSID).append(" -> ").append(discoveryViewModel.userWifiSsid);
            IpCameraRecorderApp.log(Log.DEBUG, TAG, msg.toString());
            WifiConnector.connect(getApplicationContext(), /*SSID=*/discoveryViewModel.userWifiSsid, /*password=*/(discoveryViewModel.userWifiPassword == null)? "" : discoveryViewModel.userWifiPassword, null);
        }
    }

    /**
     * Counts poll runs for the current search; `startDiscoveringCameras` resets it to 0.
     */
    public int pollCount;
    public int wifiRestoreAttempts;

    /**
     * Refreshes image params for the rows already listed, then starts `CameraListPoller` after 200
     * ms on `uiHandler`.
     */
    @Override public void onResume() {
        super.onResume();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onResume");

        for(int i=0; i<IpCameraRecorderApp.pendingCameras.size(); ++i) {
            IpCamera pendingCamera = IpCameraRecorderApp.pendingCameras.get(i);
            ImageParams params = IpCameraRecorderApp.getImageParams(pendingCamera.cameraId,0);
            if(params != null)
                pendingCamera.imageParams = params;
            cameraListAdapter.updateItem(i);
        }
        
        // Update camera list
        uiHandler.postDelayed(new CameraListPoller(this), /*delayMillis=*/200);
    }

    @Override public void onPause() {
        super.onPause();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onPause");
        // Removes the poller so no list update runs while the screen is paused.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the poll loop and the configure task, releases the multicast lock taken when a search
     * starts and stops discovery. The lock reference is nulled, so a later destroy does not
     * release it a second time.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        IpCameraRecorderApp.log(Log.DEBUG, TAG, "onDestroy");
        pollHandler.removeCallbacksAndMessages(null);

        if(MulticastLockHolder.lock != null) {
            IpCameraRecorderApp.log(Log.DEBUG, "MulticastLock", "release");
            MulticastLockHolder.lock.release();
            MulticastLockHolder.lock = null;
        }

        IpCameraRecorderApp.stopDiscover();
    }

    /**
     * Single action the overlay's Stop text performs; implementations are swapped in by
     * `showSearchingFrame`.
     */
    public interface SearchCallback {
        void cancel();
    }

    public static class DiscoveryHandler {
        public final DiscoveredCameraListActivity activity;

        public DiscoveryHandler(DiscoveredCameraListActivity activity) {
            this.activity = activity;
        }
    }
}
