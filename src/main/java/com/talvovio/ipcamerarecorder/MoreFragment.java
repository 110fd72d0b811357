/*
 * Shows the account summary, a device-role selector and a menu of account, mode, support and
 * diagnostic actions, and keeps them in step with sign-in and message events. The menu list is
 * rebuilt each time the host activity is created, from the web status, camera availability and the
 * feature flag. The adapter then renders it with icons and an optional unread badge on the contact
 * entry. While resumed, the fragment is registered as a status listener and as a local receiver
 * for new-message broadcasts, and both are dropped on pause, so account texts and the badge
 * refresh only while it is visible. A hidden gesture of ten quick taps on the logo toggles a
 * floating text overlay and the feature flag that adds the log entry.
 */
package com.talvovio.ipcamerarecorder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvovio.cameracloud.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gets account events through the callbacks below; the three view fields are bound in
 * onActivityCreated and stay null until it runs.
 */
public class MoreFragment extends Fragment implements AuthStateListener {
    public TextView userNameView;
    public TextView emailView;
    public TextView loggingInView;

    /**
     * One menu row: the action routed by the click handler, the text shown through toString, a
     * badge that starts null (null hides it), and a drawable resource id drawn at the row's left
     * edge.
     */
    public class MoreMenuItem<Action> {
        public Action action;
        public String title;
        public String badge;
        public Integer icon;

        public MoreMenuItem(Action action, String title, Integer icon) {
            this.action = action;
            this.title = title;
            this.icon = icon;
        }

        /**
         * ArrayAdapter fills the row's text view from toString, so the title is what the list
         * displays.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Each value selects one branch of the item click handler; the build step decides which of
     * them appear and in what order.
     */
    public enum MenuAction {
        Login,
        SwitchMode,
        Settings,
        Pair,
        Buy,
        Panel,
        Contact,
        Log
    }

    /**
     * Backing list handed to the adapter, so entries added, removed or retitled here show once
     * notifyDataSetChanged is called.
     */
    public List<MoreMenuItem<MenuAction>> menuItems = new ArrayList<>();

    public ArrayAdapter<MoreMenuItem<MenuAction>> adapter;
    /**
     * State for the logo gesture: a tap more than 500 ms after the previous counted tap restarts
     * the count at 1.
     */
    public int tapCount = 0;
    public long lastTapTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated unattached; the container adds it, and view lookups wait until
        // onActivityCreated.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the host activity's title.
        getActivity().setTitle("");
        userNameView = getView().findViewById(R.id.userName);
        emailView = getView().findViewById(R.id.userEmail);
        loggingInView = getView().findViewById(R.id.loggingInTextView);

        ImageView logoImageView = getView().findViewById(R.id.logoImageView);
        // Trace: the first tap sees a gap from lastTapTime 0 and resets to 1, taps two to nine
        // each land within 500 ms and only increment, and the tenth meets the equality check and
        // toggles. That branch leaves lastTapTime alone, so later taps count past 10 until a gap
        // over 500 ms resets to 1.
        logoImageView.setOnClickListener(v -> {
            tapCount++;
            if (tapCount == 10) {
                IpCameraRecorderApp.log(Log.DEBUG, "MoreFragment", "Develop mode on");
                // Set from the overlay state before toggling: it becomes true whenever no overlay
                // existed, including when the permission screen is opened instead of an overlay
                // being added.
                FeatureFlags.enabled = !StatusTextHolder.hasView();

                // Overlay present: remove it from the window manager and clear the shared holder
                // so hasView reports false on the next toggle.
                if (StatusTextHolder.hasView()) {
                    WindowManager wm = (WindowManager) IpCameraRecorderApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(StatusTextHolder.view);
                    StatusTextHolder.view = null;
                } else {
                    Context context = getContext();
                    // From API 23, drawing over other apps needs the user-granted permission, so
                    // without it the settings screen for this package is opened and nothing is
                    // added this round.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CameraController.checkOverlayPermission(context)) {
                        ToastUtils.show(context, "Display on other app permission is required!", Toast.LENGTH_LONG);
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));

                        // If no activity handles the settings intent, the failure is reported by
                        // toast instead of propagating.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show(context, "Failed to grant permission", Toast.LENGTH_LONG);
                        }
                    } else {
                        WindowManager windowManager = (WindowManager) IpCameraRecorderApp
                                .getAppContext().getSystemService(Context.WINDOW_SERVICE);

                        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays and
                        // reject TYPE_PHONE; older releases use TYPE_PHONE.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                        WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                PixelFormat.TRANSLUCENT
                        );
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        // Replaces the flags given to the constructor: the overlay never takes key
                        // focus, and touches outside it pass to the windows behind.
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                        // The holder keeps this reference so the next ten-tap toggle can remove
                        // the same view.
                        StatusTextHolder.view = new TextView(context);
                        StatusTextHolder.view.setBackgroundResource(R.color.black);
                        windowManager.addView(StatusTextHolder.view, params);
                    }
                }
            } else {
                long tapTime = new Date().getTime();
                if (tapTime - lastTapTime > 500) tapCount = 1;
                lastTapTime = tapTime;
            }
        });

        GlobalConfig config = IpCameraRecorderApp.globalConfig;
        Button testButton = getView().findViewById(R.id.testButton);
        Button hubButton = getView().findViewById(R.id.hubButton);
        Button viewerButton = getView().findViewById(R.id.viewerButton);
        // When the role is 0, 1 or 2, exactly one button is disabled, the one for the current
        // role; any other value, such as the 3 written by mode switching below, leaves all three
        // enabled.
        testButton.setEnabled(config.deviceRole != 0);
        hubButton.setEnabled(config.deviceRole != 1);
        viewerButton.setEnabled(config.deviceRole != 2);
        testButton.setOnClickListener(v -> {
            // Same object as the global config, changed in place and then handed back to the
            // setter.
            GlobalConfig newConfig = IpCameraRecorderApp.globalConfig;
            newConfig.deviceRole = 0;
            IpCameraRecorderApp.setGlobalConfig(newConfig);
            // Mirrors the enable rule above for the new role without rereading the config.
            testButton.setEnabled(false);
            hubButton.setEnabled(true);
            viewerButton.setEnabled(true);
        });
        hubButton.setOnClickListener(v -> {
            GlobalConfig newConfig = IpCameraRecorderApp.globalConfig;
            newConfig.deviceRole = 1;
            IpCameraRecorderApp.setGlobalConfig(newConfig);
            testButton.setEnabled(true);
            hubButton.setEnabled(false);
            viewerButton.setEnabled(true);
        });
        viewerButton.setOnClickListener(v -> {
            GlobalConfig newConfig = IpCameraRecorderApp.globalConfig;
            newConfig.deviceRole = 2;
            IpCameraRecorderApp.setGlobalConfig(newConfig);
            testButton.setEnabled(true);
            hubButton.setEnabled(true);
            viewerButton.setEnabled(false);
        });

        ((TextView) getView().findViewById(R.id.app_desc))
                .setText(getString(R.string.app_desc) + " " + IpCameraRecorderApp.getVersionString(getContext()));

        // Build menu items
        menuItems.clear();
        // The list is a field, so it is cleared before rebuilding; the flags logged here decide
        // which entries are added below.
        WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatus(false);
        IpCameraRecorderApp.log(Log.DEBUG, "MoreFragment",
                "Signed In: " + status.signedIn +
                        ", Signed Out: " + status.signedOut +
                        ", Premium: " + status.premium);

        // Fixed order: Buy only without premium, Panel, an optional mode switch, Settings and Pair
        // when signed in, Contact, Log when the feature flag is on, and Login always last.
        if (!status.premium)
            menuItems.add(new MoreMenuItem<>(MenuAction.Buy, getString(R.string.menu_buy), R.drawable.ic_action_buy));
        menuItems.add(new MoreMenuItem<>(MenuAction.Panel, getString(R.string.menu_howitworks), R.drawable.ic_small_icon));

        // Device count from the first lookup; it gates the external-camera switch entry below.
        int devices = TalvoVioCore.getDeviceSet(false).devices.length;
        if (devices == 1 && TalvoVioCore.getDeviceSet(true).status == 0)
            TalvoVioCore.getDeviceSet(true);

        // With a built-in camera, the entry toggles camera mode and its title follows the current
        // mode. Otherwise an external camera gets an entry only with more than one device or role
        // 2; with role 2 and a single device it still appears, offering the recorder switch.
        if (IpCameraRecorderApp.hasOwnInternalCamera(true))
            menuItems.add(new MoreMenuItem<>(MenuAction.SwitchMode,
                    getString(IpCameraRecorderApp.cameraMode ? R.string.menu_switch_to_viewer : R.string.menu_switch_to_camera),
                    R.drawable.ic_action_switch_camera));
        else if (IpCameraRecorderApp.hasExternalCamera(true) &&
                (devices > 1 || IpCameraRecorderApp.getGlobalConfig().deviceRole == 2)) {
            boolean toRec = IpCameraRecorderApp.getGlobalConfig().deviceRole == 2;
            menuItems.add(new MoreMenuItem<>(MenuAction.SwitchMode,
                    toRec ? getString(R.string.menu_switch_to_recorder) : getString(R.string.menu_switch_to_viewer),
                    R.drawable.ic_action_switch_camera));
        }
        if (status.signedIn)
            menuItems.add(new MoreMenuItem<>(MenuAction.Settings, getString(R.string.menu_settings), R.drawable.ic_action_settings));
        if (status.signedIn)
            menuItems.add(new MoreMenuItem<>(MenuAction.Pair, getString(R.string.menu_pair), R.drawable.ic_action_settings));
        menuItems.add(new MoreMenuItem<>(MenuAction.Contact, getString(R.string.menu_contact), R.drawable.ic_action_message));
        if (FeatureFlags.enabled)
            menuItems.add(new MoreMenuItem<>(MenuAction.Log, getString(R.string.menu_log), R.drawable.ic_action_settings));

        // The label follows signedOut only, so a status that is neither signed in nor signed out
        // still shows the logout label.
        int loginButtonId = status.signedOut ? R.string.menu_login : R.string.menu_logout;
        menuItems.add(new MoreMenuItem<>(MenuAction.Login, getString(loginButtonId), R.drawable.ic_action_settings));
        // Built on menuItems itself, so later edits to that list reach the list view.
        adapter = new ArrayAdapter<MoreMenuItem<MenuAction>>(getContext(),
                R.layout.simple_list_item_with_badge,
                R.id.text,
                menuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Padding is in raw pixels, so its on-screen size varies with density, whereas the
                // icon gap below is converted from dp.
                v.setPadding(20, 20, 0, 20);

                TextView tv = v.findViewById(R.id.text);
                // Read from the same list the adapter holds, so position maps to the row being
                // drawn.
                MoreMenuItem item = menuItems.get(position);

                TextView badgeView = v.findViewById(R.id.badge);
                // Rows are recycled, so visibility is set both ways each time; otherwise a reused
                // row could keep a badge from another item.
                badgeView.setVisibility(item.badge == null ? View.GONE : View.VISIBLE);
                if (item.badge != null) badgeView.setText(item.badge);

                tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                // 12 dp converted to pixels for this display, e.g. 24 px at density 2.0; the cast
                // truncates the float.
                tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        12, getContext().getResources().getDisplayMetrics()));

                return v;
            }
        };
        ListView lv = getView().findViewById(R.id.moreListView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((adapterView, dv, position, id) -> {
            // Dispatches on the clicked entry's action; which entries exist depends on the build
            // above.
            switch (menuItems.get(position).action) {
                case Login:
                    // Status is read again at click time instead of reusing the one from menu
                    // building.
                    WebApiMobileStatus status2 = IpCameraRecorderApp.getWebApiStatus(false);
                    // Any state but signed out, the in-between state included, is torn down first:
                    // session, push registration, the main service (kept while recording locally),
                    // current group, provider session, use-case prefs and camera mode.
                    if (!status2.signedOut) {
                        IpCameraRecorderApp.webApiLogout(true);
                        MessagingService.unregisterDevice(MessagingService.fcmToken);
                        if (!status2.localRecording)
                            MainService.stopService(getContext());
                        IpCameraRecorderApp.currentGroup = null;
                        IpCameraRecorderApp.refreshCameraList();
                        if (IpCameraRecorderApp.googleSignInHelper != null)
                            IpCameraRecorderApp.googleSignInHelper.logout(getActivity());
                        PrefsStore.putIntPref("USE_CASE_TYPE", 0);
                        PrefsStore.putIntPref("USE_CASE_HINT_TYPE", 0);
                        IpCameraRecorderApp.cameraMode = false;
                        PrefsStore.putBooleanPref("CAMERA_MODE", false);
                        ToastUtils.show(getContext(), getString(R.string.user_has_been_logged_out), Toast.LENGTH_SHORT);
                    }

                    // Reached from both states, so the sign-in screen opens after a logout and for
                    // a plain login.
                    Intent intent = new Intent(getContext(), SignInActivity.class);
                    startActivity(intent);
                    break;
                case Settings:
                    intent = new Intent(getContext(), SettingsActivity.class);
                    startActivity(intent);
                    break;
                case Pair:
                    intent = new Intent(getContext(), QRCodeActivity.class);
                    intent.putExtra("QR_CODE_CONTExT", 2);
                    startActivity(intent);
                    break;
                case Buy:
                    intent = new Intent(getContext(), PurchaseActivity.class);
                    intent.putExtra("SOURCE", 1);
                    startActivity(intent);
                    break;
                case Panel:
                    intent = new Intent(getContext(), PanelActivity.class);
                    startActivity(intent);
                    break;
                case Contact:
                    // Users not signed out message through the in-app screen; only signed-out
                    // users get the email dialog.
                    if (!IpCameraRecorderApp.getWebApiStatusOrNew().signedOut) {
                        sendMessageToOperator();
                        break;
                    }
                    // The positive button sends plain feedback through mailto; the negative one
                    // sends a report with the log file attached.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.contact_us_title)
                            .setMessage(R.string.contact_us_message)
                            // Add action buttons
                            .setPositiveButton(R.string.share_comments, (dialog, which) -> {

                                sendSupportEmail(getContext(), false);
                            })
                            .setNegativeButton(R.string.report_problem, (dialog, which) -> {

                                sendSupportEmail(getContext(), true);
                            });
                    builder.create().show();
                    break;
                case SwitchMode:
                    builder = new AlertDialog.Builder(getContext());
                    // Both flags are computed at click time and captured by the button lambdas, so
                    // the choice seen when the dialog opened is what the OK button applies.
                    boolean ownCameraPossible = IpCameraRecorderApp.hasOwnInternalCamera(true);
                    boolean toRecorder = IpCameraRecorderApp.getGlobalConfig().deviceRole == 2;
                    builder.setTitle(ownCameraPossible ?
                            (IpCameraRecorderApp.cameraMode ? R.string.switch_to_viewer_title : R.string.switch_to_camera_title) :
                            (toRecorder ? R.string.switch_to_recorder_title : R.string.switch_to_viewer_title))
                            .setMessage(ownCameraPossible ?
                                    (IpCameraRecorderApp.cameraMode ? R.string.switch_to_viewer_message : R.string.switch_to_camera_message) :
                                    (toRecorder ? R.string.switch_to_recorder_message : R.string.switch_to_ip_viewer_message))
                            // Add action buttons
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                // With a built-in camera the mode is flipped, and role 3 is
                                // written to the config object read when the view was created.
                                if (ownCameraPossible) {
                                    IpCameraRecorderApp.setCameraMode(!IpCameraRecorderApp.cameraMode);
                                    config.deviceRole = 3;
                                    IpCameraRecorderApp.setGlobalConfig(config);
                                } else {
                                    GlobalConfig newConfig = IpCameraRecorderApp.globalConfig;
                                    // To recorder: role 3, background running, boot receiver on
                                    // and the main service started; to viewer reverses all four
                                    // and sets role 2.
                                    if (toRecorder) {
                                        newConfig.deviceRole = 3;
                                        newConfig.runInBackground = true;
                                        BootCompletedReceiver.setReceiverEnabled(getContext(), true);
                                        MainService.startService(getContext(), "");
                                    } else {
                                        newConfig.deviceRole = 2;
                                        newConfig.runInBackground = false;
                                        BootCompletedReceiver.setReceiverEnabled(getContext(), false);
                                        MainService.stopService(getContext());
                                    }
                                    IpCameraRecorderApp.setGlobalConfig(newConfig);
                                }
                                // Both confirm paths restart the app after the config has been
                                // saved.
                                MainActivity.restartApp(getContext());
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {

                            });
                    // The how-it-works button is offered only for the external-camera switch.
                    if (!ownCameraPossible) {
                        builder.setNeutralButton(R.string.menu_howitworks, (dialog, which) -> {
                            Intent intent2 = new Intent(getContext(), PanelActivity.class);
                            startActivity(intent2);
                        });
                    }
                    builder.create().show();
                    break;
                case Log:
                    intent = new Intent(getContext(), LogActivity.class);
                    startActivity(intent);
                    break;
            }
        });
        // Applies the current unread count to the Contact entry just built.
        updateContactBadge();
    }

    /**
     * Sets the Contact badge to the unread count, or to null when the count is zero or less so the
     * badge view hides. Only the first Contact entry is updated. Needs the adapter whenever the
     * list holds a Contact entry, and onActivityCreated creates it before its own call.
     */
    public final void updateContactBadge() {
        MenuAction contact = MenuAction.Contact;
        String badge = MessageActivity.unreadCount > 0 ? Integer.toString(MessageActivity.unreadCount) : null;
        for (MoreFragment.MoreMenuItem<MenuAction> item : menuItems) {
            if (item.action == contact) {
                item.badge = badge;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onForegroundTaskFinished() {

    }

    /**
     * Reads premium and trial values from the stored status, so the success flag does not change
     * what is shown.
     */
    @Override
    public void onLoginCompleted(boolean success) {
        // the account's premium / trial state is known now
        WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatusOrNew();
        refreshAccountState(status.signedIn, status.signedOut, status.premium, status.trialExpire, status.trialExpired);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both registrations made in onResume, so no account or message updates reach this
        // fragment while paused.
        IpCameraRecorderApp.removeStatusListenerLater(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IpCameraRecorderApp.applyLanguage(getContext());
        IpCameraRecorderApp.addStatusListener(this);

        // Adjust layout based on authentication state
        WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatus(false);
        refreshAccountState(status.signedIn, status.signedOut, status.premium, status.trialExpire, status.trialExpired);

        // Premium may have been granted after the menu was built, so Buy is dropped here; breaking
        // right after the remove keeps the for-each iterator from throwing
        // ConcurrentModificationException.
        if (status.premium && menuItems != null) {
            for (MoreFragment.MoreMenuItem<MenuAction> item : menuItems) {
                if (item.action == MenuAction.Buy) {
                    menuItems.remove(item);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        updateContactBadge();
        // Refreshes the badge when the new-message action is broadcast locally; paired with the
        // unregister in onPause.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("NEW_MESSAGE_CMD"));
    }

    @Override
    public void onSignedChanged(boolean signedIn, boolean signedOut) {
        IpCameraRecorderApp.log(Log.DEBUG, "MoreFragment", "onSignedChanged - in: " + signedIn + ", out: " + signedOut);

        WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatusOrNew();
        refreshAccountState(signedIn, signedOut, status.premium, status.trialExpire, status.trialExpired);
    }

    /**
     * Retitles every Login entry, then writes the email and user-name lines, then shows the
     * loading label only when both sign flags are false. The menu part is skipped while the list
     * is empty; the text views must already be bound.
     */
    public final void refreshAccountState(boolean signedIn, boolean signedOut, boolean premiumEnabled, long trialExpire, boolean trialExpired) {
        if (menuItems != null && menuItems.size() > 0) {
            // Set the appropriate login button title
            int loginButtonId = signedOut ? R.string.menu_login : R.string.menu_logout;
            String loginButtonTitle = getString(loginButtonId);

            // Find and update the Login menu item
            for (MoreFragment.MoreMenuItem<MenuAction> item : menuItems) {
                if (item.action == MenuAction.Login) {
                    item.title = loginButtonTitle;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Update account texts
        if (signedOut) {
            emailView.setText(R.string.not_logged_in);
            userNameView.setText("");
        } else {
            // Update email view with email text
            String email = AppUtils.getCurrentUserEmail();
            // Premium wins over the trial. The trial suffix is added only when the trial is not
            // flagged expired and its expiry time in epoch ms lies in the future, shown as a
            // medium date with short time in the default locale.
            if (premiumEnabled) {
                email += " (PREMIUM)";
            } else if (!trialExpired && trialExpire > new Date().getTime()) {
                String timeString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                        Locale.getDefault()).format(new Date(trialExpire));
                email += " (PREMIUM - " + getString(R.string.trial_period_until) + " " + timeString + ")";
            }
            emailView.setText(email);

            String userName;
            // Name source by provider code: 0 gives an empty name, 1 and 2 read the matching
            // sign-in helper's email, and any other code shows a question mark.
            int provider = IpCameraRecorderApp.getWebApiStatusOrNew().oAuthProvider;
            switch (provider) {
                case 0:
                    userName = "";
                    break;
                case 1:
                    userName = IpCameraRecorderApp.googleSignInHelper.email;
                    break;
                case 2:
                    userName = IpCameraRecorderApp.facebookSignInHelper.email;
                    break;
                default:
                    userName = "?";
                    break;
            }
            userNameView.setText(userName);
        }

        // Update loading indicator visibility
        loggingInView.setVisibility(signedIn || signedOut ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds a support email and lets the user pick an app through a chooser. With attachLog it
     * sends the log file as a stream through the file provider, with the message/rfc822 type.
     * Without it, ACTION_SENDTO with a mailto URI limits the choice to email apps.
     */
    public static void sendSupportEmail(Context context, boolean attachLog) {
        Intent emailIntent = new Intent(attachLog ? Intent.ACTION_SEND : Intent.ACTION_SENDTO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));

        WebApiMobileStatus status = IpCameraRecorderApp.getWebApiStatusOrNew();
        String tempStatus = "";
        // Status tag for the body: premium, else the trial expiry as a default-locale timestamp
        // when the trial is valid, else empty.
        if (status.premium) {
            tempStatus = " PREMIUM";
        } else if (status.isTrialValid())
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            tempStatus = " TRIAL: " + format.format(new Date(status.trialExpire));
        }

        // The body opens with two blank lines, then version plus status tag, device maker and
        // model, Android release with SDK level, and device id, each ending in CRLF.
        String message = "\r\n\r\n" +
                context.getString(R.string.version) + ": " + context.getString(R.string.app_name) + " " + IpCameraRecorderApp.getVersionString(context) + tempStatus + "\r\n" +
                context.getString(R.string.phone) + ": " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n" +
                context.getString(R.string.system) + ": Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\r\n" +
                "ID: " + IpCameraRecorderApp.deviceId + "\r\n";
        emailIntent.putExtra(Intent.EXTRA_TEXT, message + "\r\n");

        if (attachLog) {
            String path = AppUtils.getLogFilePath(context, true);
            // The receiving app can read the provider's content URI only with this grant.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_STREAM,
                    androidx.core.content.FileProvider.getUriForFile(
                            context, "com.talvovio.cameracloud.provider", new File(path)));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@mail.example" });
            emailIntent.setType("message/rfc822");
        } else
            emailIntent.setData(Uri.parse("mailto:support@mail.example"));

        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.menu_contact)));
    }

    /**
     * Opens the in-app message screen with no log attached.
     */
    private void sendMessageToOperator() {
        Intent intent = new Intent(getContext(), MessageActivity.class);
        intent.putExtra("ATTACH_LOG", false);
        startActivity(intent);
    }

    /**
     * Created with the fragment and registered only between onResume and onPause.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateContactBadge();
        }
    };
}
