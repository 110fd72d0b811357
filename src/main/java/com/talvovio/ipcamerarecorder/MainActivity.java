/*
 * Hosts the app's main screen. A bottom navigation bar swaps the camera list, camera mode,
 * recordings and "more" fragments into one frame, and back presses return to the home tab before a
 * double press exits. Each onResume runs the session flow: it routes to onboarding or sign-in,
 * waits for configuration behind a progress dialog, shows trial notices and may ask a use-case
 * question. Static flags let other code see whether the activity exists and ask for a restart,
 * which onResume then carries out. Notification extras are handled only once signed in, and camera
 * then overlay permission are requested in sequence through request codes 1 and 2.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.talvovio.cameracloud.R;

import java.util.List;

import static com.talvovio.ipcamerarecorder.IpCameraRecorderApp.log;
import static com.talvovio.ipcamerarecorder.AppUtils.now;

public class MainActivity extends AppCompatActivity
{
    /**
     * Set in onCreate and read by back handling, badge updates and onResume, so none of these may
     * run before onCreate.
     */
    public BottomNavigationView bottomNavigation;

    /**
     * Time, in the units of now(), of the last back press that did not exit. The value 0 means
     * none yet, so the first press always shows the toast.
     */
    public long lastBackPressTime = 0;
    /**
     * Counts overlay permission polls after returning from the overlay settings screen; it is
     * reset to 0 before each polling run.
     */
    public int overlayPermissionRetries;
    /**
     * Both listeners are created in onResume once signed in. configCallback is registered only
     * while configuration is pending and is passed to removeStatusListenerLater in onDestroy.
     */
    public DialogInterface.OnCancelListener cancelListener = null;
    public AuthStateListener configCallback = null;
    /**
     * Holds the single trial dialog on screen, so a new notice dismisses the previous one before
     * it is shown.
     */
    public android.app.AlertDialog trialDialog = null;

    /**
     * True from onCreate until onDestroy; restartApp does nothing while it is false.
     */
    public static boolean isVisible = false;

    /**
     * Notification extras that arrived before sign-in finished. The field is static so they are
     * kept until a later checkIntentExtras call finds the user signed in.
     */
    public static Bundle pendingNotificationExtras = null;
    /**
     * Set by restartApp and consumed by the next onResume, which resets navigation.
     */
    public static boolean restartPending = false;

    public ConstraintLayout messageLayout;

    /**
     * A missing extra counts as connected, which hides the Wi-Fi banner.
     */
    public BroadcastReceiver wifiStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = intent.getBooleanExtra("WIFI_STATUS_CONNECTED", true);
            messageLayout.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Registered only between onResume and onPause, so the badge refreshes only while the activity
     * is in the foreground.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMoreBadge();
        }
    };

    /**
     * Relaunches the launcher activity with FLAG_ACTIVITY_CLEAR_TOP so this activity gets the
     * intent. The real reset of fragments and tabs happens in onResume through restartPending.
     */
    public static void restartApp(final Context context)
    {
        log(Log.DEBUG, "MainActivity", "restart");

        if (!isVisible)
            return;

        // Camera mode cannot stay on without this device's own internal camera, so it is switched
        // off and saved before the relaunch.
        if (IpCameraRecorderApp.cameraMode && !IpCameraRecorderApp.hasOwnInternalCamera(false))
        {
            IpCameraRecorderApp.cameraMode = false;
            PrefsStore.putBooleanPref("CAMERA_MODE", false);
        }

        Intent intent = IpCameraRecorderApp.getAppContext().getPackageManager().getLaunchIntentForPackage(IpCameraRecorderApp.getAppContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        restartPending = true;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Called from onCreate and onNewIntent. When signed out the extras are left untouched. When
     * signed in they are handled now. Otherwise they are stashed in pendingNotificationExtras and
     * replayed by a later call once signed in, as long as that call's intent has no extras of its
     * own.
     */
    public final void checkIntentExtras()
    {
        if (IpCameraRecorderApp.getWebApiStatusOrNew().signedOut)
            return;

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            // Clearing the extras stops the same notification from being handled twice if this
            // runs again on the same intent.
            getIntent().replaceExtras((Bundle)null);
            log(Log.DEBUG, "MainActivity", "checkIntentExtrasFromNotification: GOT EXTRAS!");

            if (IpCameraRecorderApp.getWebApiStatusOrNew().signedIn)
                MessagingService.handleNotificationClick(this, extras);
            else
                pendingNotificationExtras = extras;
        }
        else if (pendingNotificationExtras != null && IpCameraRecorderApp.getWebApiStatusOrNew().signedIn)
        {
            log(Log.DEBUG, "MainActivity", "checkIntentExtrasFromNotification: GOT OLD EXTRAS!");
            MessagingService.handleNotificationClick(this, pendingNotificationExtras);
            pendingNotificationExtras = null;
        }
    }

    /**
     * Only a camera of type 4 whose internalCameraDeviceId equals this device's id counts. If one
     * exists and camera permission is missing, a dialog explains why, and its button requests
     * CAMERA with request code 1; onRequestPermissionsResult continues from there.
     */
    public void checkInternalCameraPermission()
    {
        boolean internalCameraExists = false;
        for (IpCamera camera : IpCameraRecorderApp.cameras)
        {
            if (!internalCameraExists && camera.cameraType == 4 && camera.internalCameraDeviceId.equals(IpCameraRecorderApp.deviceId))
                internalCameraExists = true;
        }

        if (internalCameraExists)
        {
            if (!CameraController.hasCameraPermission(this))
            {
                IpCameraRecorderApp.showOptionsDialog(this,
                        getString(R.string.internal_camera_permission_info),
                        new IpCameraRecorderApp.PermissionCallback() {
                            @Override
                            public void onClick(int result) {
                                // Runtime permission requests exist only from API 23; below that
                                // nothing is requested.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                            }
                        },
                        R.string.next
                );
            }
        }
    }

    /**
     * Example: a press at t=10000 shows the toast and records 10000. A second press at t=11500 is
     * 1500 later, under 2000, so the activity finishes. A second press at t=12500 would show the
     * toast again instead.
     */
    public final void exitOnDoubleBack()
    {
        long now = now();

        if (now - lastBackPressTime < 2000)
            finish();
        else
        {
            ToastUtils.show(this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT);
            lastBackPressTime = now;
        }
    }

    /**
     * Reuses the tagged list fragment if the manager still holds it, which keeps its state, and
     * puts the switch on the back stack.
     */
    public final void showCameraList()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        CameraListFragment cameraListFragment = (CameraListFragment) fragmentManager.findFragmentByTag("CameraListFragment");

        if (cameraListFragment == null)
        {
            cameraListFragment = new CameraListFragment();
            Bundle args = new Bundle();
            args.putBoolean("ARCHIVE_MODE", false);
            args.putBoolean("NESTED_FRAGMENT", false);
            cameraListFragment.setArguments(args);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_frame_layout, cameraListFragment, "CameraListFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Builds a new CameraModeFragment for this device's own internal camera each time. Unlike the
     * list, it is not put on the back stack, and the Up button is hidden.
     */
    public final void showCameraMode()
    {
        int cameraId = IpCameraRecorderApp.getOwnInternalCameraId(true);
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new CameraModeFragment();
        Bundle args = new Bundle();
        args.putInt("CAMERA_ID", cameraId);
        fragment.setArguments(args);
        transaction.replace(R.id.main_frame_layout, fragment, null);
        transaction.commit();

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    /**
     * Shows MessageActivity's unread count on the "more" tab. The badge layout is inflated into
     * the tab's view when first needed and removed when the count drops to 0.
     */
    public final void updateMoreBadge()
    {
        FrameLayout moreMenu;
        TextView badgeTextView;
        String count;

        if (MessageActivity.unreadCount > 0)
        {
            count = Integer.toString(MessageActivity.unreadCount);
            moreMenu = bottomNavigation.findViewById(R.id.bottom_action_more);
            badgeTextView = moreMenu.findViewById(R.id.badge);

            if (badgeTextView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                // With attachToRoot true, inflate returns moreMenu itself, so the lookup below
                // finds the badge that was just added.
                View badgeView = inflater.inflate(R.layout.notification_badge, moreMenu, true);  // count as child too -> +1
                badgeTextView = badgeView.findViewById(R.id.badge);
            }

            badgeTextView.setText(count);
        }
        else
        {
            moreMenu = bottomNavigation.findViewById(R.id.bottom_action_more);

            // Three children means the badge was appended after the tab's own two views, so index
            // 2 is the badge.
            if (moreMenu.getChildCount() == 3)
                moreMenu.removeViewAt(2);  // NOTE: other childs, like text view, are are unknown
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5)
        {
            IpCameraRecorderApp app = IpCameraRecorderApp.instance;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 2)
        {
            // This branch handles request code 2, the overlay settings screen opened from
            // onRequestPermissionsResult.
            IpCameraRecorderApp.showCancellableProgressDialog(this, "", false, null);
            overlayPermissionRetries = 0;

            // The grant may not be reported right after returning, so it is polled on the main
            // thread every 50 ms behind a progress dialog.
            Handler permissionHandler = new Handler(Looper.getMainLooper());

            // poll until the overlay permission shows up, at most 20 times
            permissionHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if (CameraController.checkOverlayPermission(MainActivity.this))
                    {
                        IpCameraRecorderApp.dismissProgressDialog();
                        IpCameraRecorderApp.refreshCameraList();
                    }
                    else
                    {
                        // Trace: the first check runs at 50 ms, and failing checks with the
                        // counter at 0 through 19 each repost. That gives the first check plus up
                        // to 20 retries, about 1050 ms, before the timeout branch dismisses the
                        // dialog.
                        if (overlayPermissionRetries++ < 20)
                            permissionHandler.postDelayed(this, 50);
                        else
                        {
                            IpCameraRecorderApp.dismissProgressDialog();
                            log(Log.DEBUG, "MainActivity", "onActivityResult: canDrawOverlays failed - timeout");
                        }
                    }
                }
            }, 50);
        }
    }

    /**
     * Cameras and camera mode are the home tabs, where back needs a double press to exit. From any
     * other tab, back shows the home fragment for the current mode and selects its tab.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed()
    {
        if (bottomNavigation.getSelectedItemId() == R.id.bottom_action_cameras)
        {
            exitOnDoubleBack();
        }
        else if (bottomNavigation.getSelectedItemId() == R.id.bottom_action_camera_mode)
            exitOnDoubleBack();
        else
        {
            if (IpCameraRecorderApp.cameraMode)
                showCameraMode();
            else
                showCameraList();

            bottomNavigation.setSelectedItemId(
                    IpCameraRecorderApp.cameraMode ?
                    R.id.bottom_action_camera_mode :
                    R.id.bottom_action_cameras
            );
        }
    }

    /**
     * The navigation listener is set before setSelectedItemId, so the first tab selection itself
     * shows the home fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        log(Log.DEBUG, "MainActivity", "onCreate");
        isVisible = true;

        IpCameraRecorderApp.applyLanguage(this);

        setContentView(R.layout.activity_main);

        // Clear list fragment
        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.main_frame_layout);
        // Clears any views left in the container before fragments are placed in it.
        mainFrameLayout.removeAllViews();

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.all_cameras_title);

        // Setup bottom navigation
        final Context context = this;

       bottomNavigation = findViewById(R.id.bottom_navigation);
       // Each handled branch returns true so the tapped item is shown as selected. Selections made
       // through setSelectedItemId also pass through here.
       bottomNavigation.setOnNavigationItemSelectedListener(
               new BottomNavigationView.OnNavigationItemSelectedListener() {
                   @Override
                   public boolean onNavigationItemSelected(@NonNull MenuItem item)
                   {
                       int itemId = item.getItemId();
                       {
                           if (itemId == R.id.bottom_action_camera_mode) {
                               showCameraMode();
                               return true;
                           }
                           if (itemId == R.id.bottom_action_cameras) {
                               showCameraList();

                               WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatusOrNew();
                               List<IpCamera> cameras = IpCameraRecorderApp.cameras;

                               // An in-app review is offered only when all of these hold: signed
                               // in, at least one camera, no camera of type 5, not within four
                               // days of trial expiry, and at least a week since the last request.
                               if(status.signedIn && cameras.size()!= 0) {

                                   boolean otherFile = false;

                                   for (IpCamera cam : cameras) {
                                       if (cam.cameraType == 5) {
                                           otherFile = true;
                                           break;
                                       }
                                   }

                                   if (!otherFile) {

                                       // no review request within four days before the trial expires
                                       if(status.trialExpire > 0 && status.trialExpire - 345600000L < now()) {
                                           return true;
                                       }

                                       long counter = 3;
                                       long lastReviewRequestTime = PreferenceManager.getDefaultSharedPreferences(IpCameraRecorderApp.getAppContext()).getLong("LAST_REVIEW_REQUEST", 0L);

                                       // at most one review request per week
                                       if(now() - lastReviewRequestTime < 604800000L) {
                                           return true;
                                       }

                                       // Static counter, raised once per qualifying Cameras
                                       // selection and reset to 0 on a restart in onResume.
                                       CounterHolder.counter++;

                                       // Example: with a threshold of 3, the first two qualifying
                                       // selections are only counted and the third starts the
                                       // review flow. The callback receives the previous request
                                       // time and the status.
                                       if (CounterHolder.counter >= counter) {

                                           Context appCntx = context.getApplicationContext();
                                           // Falls back to the activity context if the application
                                           // context is null.
                                           Context cntx = appCntx != null ? appCntx : context;
                                           ReviewManager reviewManager = ReviewManagerFactory.create(cntx);

                                           ReviewFlowCallback callback = new ReviewFlowCallback(reviewManager, MainActivity.this, lastReviewRequestTime, status);

                                           reviewManager.requestReviewFlow().addOnCompleteListener(callback);
                                           return true;
                                       }
                                   }
                               }
                               return true;
                           }
                           if (itemId == R.id.bottom_action_recordings) {
                               FragmentManager fragmentManager = getSupportFragmentManager();
                               RecordingsFragment recordingsFragment = (RecordingsFragment) fragmentManager.findFragmentByTag("RecordingsFragment");

                               // Reuses the tagged recordings fragment when present; otherwise
                               // builds one with default arguments.
                               if (recordingsFragment == null)
                                   recordingsFragment = RecordingsFragment.newInstance(-1, -1L, false, false);

                               FragmentTransaction transaction = fragmentManager.beginTransaction();
                               transaction.replace(R.id.main_frame_layout, recordingsFragment, "RecordingsFragment");
                               transaction.addToBackStack(null);
                               transaction.commit();
                               return true;
                           }
                           if (itemId == R.id.bottom_action_more) {
                               FragmentManager fragmentManager = getSupportFragmentManager();
                               FragmentTransaction transaction = fragmentManager.beginTransaction();
                               // Like camera mode, the "more" screen is always new, stays off the
                               // back stack and hides the Up button.
                               transaction.replace(R.id.main_frame_layout, new MoreFragment(), null);
                               transaction.commit();
                               getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                               getSupportActionBar().setDisplayShowHomeEnabled(false);
                               return true;
                           }
                       }

                       // Unknown item ids are refused, so the selection does not change.
                       return false;
                   }
               }
       );

        bottomNavigation.setSelectedItemId(
                IpCameraRecorderApp.cameraMode ?
                R.id.bottom_action_camera_mode :
                R.id.bottom_action_cameras
        );

        messageLayout = findViewById(R.id.messageLayout);

        // The Wi-Fi banner starts visible only when setup is still needed. The close button hides
        // it and clears the flag for the rest of the process.
        if (!IpCameraRecorderApp.wifiSetupNeeded)
            messageLayout.setVisibility(View.GONE);

        ImageButton closeImageButton = findViewById(R.id.closeImageButton);

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setVisibility(View.GONE);
                IpCameraRecorderApp.wifiSetupNeeded = false;
            }
        });

        // Both checks also run later: the permission check after a restart in onResume, the extras
        // check on each new intent.
        checkInternalCameraPermission();
        checkIntentExtras();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with addStatusListener in onResume. Once isVisible is false, restartApp does
        // nothing.
        IpCameraRecorderApp.removeStatusListenerLater(configCallback);
        IpCameraRecorderApp.dismissProgressDialog();
        isVisible = false;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Makes getIntent return the new intent so checkIntentExtras reads its extras.
        setIntent(intent);
        log(Log.DEBUG, "MainActivity", "onNewIntent");
        checkIntentExtras();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        log(Log.DEBUG, "MainActivity", "onPause");
        // Unregisters the receivers that onResume registers and clears the shared progress bar
        // reference that onResume sets.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wifiStatusReceiver);
        IpCameraRecorderApp.backgroundProgressBar = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogHelper.log("onRequestPermissionsResult: ", requestCode, Log.DEBUG, "MainActivity");

        if (requestCode == 1)
        {
            // Continues only on a single, granted CAMERA result. If overlay permission is missing,
            // it opens the system overlay settings with request code 2; otherwise it refreshes the
            // camera list at once.
            if (permissions.length == 1 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CameraController.checkOverlayPermission(this))
                {
                    String ns = "package:" + getPackageName();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(ns));

                    try {
                        startActivityForResult(intent, 2);
                    } catch (ActivityNotFoundException e) {
                        // Devices without this settings screen get a toast instead of a crash.
                        ToastUtils.show(this, "Failed to grant permission", Toast.LENGTH_LONG);
                    }
                }
                else
                    IpCameraRecorderApp.refreshCameraList();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume()
    {
        super.onResume();
        log(Log.DEBUG, "MainActivity", "onResume");

        IntentFilter filter = new IntentFilter("WIFI_STATUS_EVENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(wifiStatusReceiver, filter);

        IpCameraRecorderApp.backgroundProgressBar = findViewById(R.id.backgroundProgressBar);

        updateMoreBadge();

        IntentFilter messageFilter = new IntentFilter("NEW_MESSAGE_CMD");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);

        // In camera mode only the camera mode tab shows; otherwise the cameras and recordings tabs
        // show in its place.
        bottomNavigation.getMenu().findItem(R.id.bottom_action_cameras).setVisible(!IpCameraRecorderApp.cameraMode);
        bottomNavigation.getMenu().findItem(R.id.bottom_action_recordings).setVisible(!IpCameraRecorderApp.cameraMode);
        bottomNavigation.getMenu().findItem(R.id.bottom_action_camera_mode).setVisible(IpCameraRecorderApp.cameraMode);

        // Finishes what restartApp started: empties the back stack, selects and shows the home tab
        // for the current mode, rechecks camera permission and resets the review counter.
        if (restartPending)
        {
            restartPending = false;

            FragmentManager fragmentManager = getSupportFragmentManager();

            // popBackStackImmediate returns false once the stack is empty, which ends the loop.
            while (fragmentManager.popBackStackImmediate())
            {

            }

            if (IpCameraRecorderApp.cameraMode)
                bottomNavigation.setSelectedItemId(R.id.bottom_action_camera_mode);
            else
                bottomNavigation.setSelectedItemId(R.id.bottom_action_cameras);

            if (IpCameraRecorderApp.cameraMode)
                showCameraMode();
            else
                showCameraList();

            checkInternalCameraPermission();

            CounterHolder.counter = 0;
        }

        SystemState systemState = IpCameraRecorderApp.getSystemState();

        // A first run sets up the become-viewer question, which is asked further down only after
        // configuration has arrived.
        if (systemState.firstRun)
            PrefsStore.putBooleanPref("ASK_FOR_BECOME_VIEWER", true);

        // Routing order: onboarding while it is the first run or terms are not accepted, then
        // sign-in when signed out. Otherwise it waits for configuration behind a cancellable
        // dialog, with configCallback told when the status changes.
        if (systemState.firstRun || !IpCameraRecorderApp.globalConfig.termsAccepted)
            startActivity(new Intent(this, UseCaseActivity.class));
        else
        {
            if (IpCameraRecorderApp.getWebApiStatusOrNew().signedOut)
                startActivity(new Intent(this, SignInActivity.class));
            else
            {
                configCallback = new MainActivityStateListener(this);
                cancelListener = new MainActivityCancelListener(this);

                if (!IpCameraRecorderApp.getWebApiStatusOrNew().configReceived)
                {
                    IpCameraRecorderApp.showCancellableProgressDialog(this, getString(R.string.logging_in), true, cancelListener);
                    IpCameraRecorderApp.addStatusListener(configCallback);
                }
            }
        }

        WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatusOrNew();

        // A non-premium user gets at most one trial dialog per resume. Notice 1 announces the
        // trial. Notices 2 to 6 share one purchase dialog and differ only in the expiring value
        // passed to its listeners; -1 means no dialog.
        if (!status.premium)
        {
            long expiring = -1L;
            int trialNotice = status.getTrialNotice();

            switch (trialNotice)
            {
                case 1:
                    if (trialDialog != null)
                        trialDialog.dismiss();

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle(R.string.trial_activated_title);
                    builder.setMessage(R.string.trial_activated_message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new TrialNoticeDismissListener(this, status));
                    trialDialog = builder.create();
                    trialDialog.show();
                    break;

                case 2:
                    // Example: with trialExpire at T, notice 2 passes T minus 172800000 ms (two
                    // days earlier), notice 3 one day earlier, notice 4 T itself, notice 5 one day
                    // later, and notice 6 passes 0.
                    expiring = status.trialExpire - 172800000L;
                    break;

                case 3:
                    expiring = status.trialExpire - 86400000L;
                    break;

                case 4:
                    expiring = status.trialExpire;
                    break;

                case 5:
                    expiring = status.trialExpire + 86400000L;
                    break;

                case 6:
                    expiring = 0L;
                    break;
            }

            if (expiring != -1L)
            {
                if (trialDialog != null)
                    trialDialog.dismiss();

                int titleResId = WebApiMobileStatus.getTrialNoticeTitle(trialNotice);
                int messageResId = WebApiMobileStatus.getTrialNoticeMessage(trialNotice);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(titleResId);
                builder.setMessage(messageResId);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.buy_premium_button, new TrialPurchaseClickListener(this, expiring, trialNotice));
                builder.setNegativeButton(R.string.close, new TrialNoticeCancelListener(this, expiring, trialNotice));
                trialDialog = builder.create();
                trialDialog.show();
            }
        }

        if (IpCameraRecorderApp.getWebApiStatusOrNew().configReceived)
        {
            // Runs only once configuration is in. The flag and USE_CASE_TYPE are cleared before
            // the checks, so the question is considered only once even if no dialog follows.
            boolean askForBecomeViewer = PreferenceManager.getDefaultSharedPreferences(IpCameraRecorderApp.getAppContext()).getBoolean("ASK_FOR_BECOME_VIEWER", false);

            if (askForBecomeViewer)
            {
                int useCaseType = PrefsStore.getIntPref("USE_CASE_TYPE", 0);
                PrefsStore.putBooleanPref("ASK_FOR_BECOME_VIEWER", false);
                PrefsStore.putIntPref("USE_CASE_TYPE", 0);

                // Requires cameras and more than one device in the device set. An unset use case
                // (0) becomes 2 when an external camera exists. The dialog shows for 1 only
                // without an own internal camera, and for 2 only with an external camera.
                if (!IpCameraRecorderApp.cameras.isEmpty() && TalvoVioCore.getDeviceSet(false).devices.length > 1)
                {
                    if (useCaseType == 0)
                    {
                        if (IpCameraRecorderApp.hasExternalCamera(true))
                            useCaseType = 2;
                    }

                    if (useCaseType == 1 && !IpCameraRecorderApp.hasOwnInternalCamera(true))
                        IpCameraRecorderApp.showCameraOrViewerDialog(this, 1);
                    else if (useCaseType == 2 && IpCameraRecorderApp.hasExternalCamera(true))
                        IpCameraRecorderApp.showCameraOrViewerDialog(this, 2);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Writes the selected tab under BOTTOM_SELECTED_ITEM_ID before the superclass saves its
        // own state.
        outState.putInt("BOTTOM_SELECTED_ITEM_ID", bottomNavigation.getSelectedItemId());
        super.onSaveInstanceState(outState);
    }
}
