/*
 * Drives the app under Robolectric the way a user would: tests sign in through the use-case screen
 * and registration, start MainActivity, open the More tab and click menu entries or dialog
 * buttons. They then check the global config, the activities and services that were started,
 * component states, and the records StandInCloud keeps for the account. All tests share one JVM,
 * so setUp resets the static flags and FileProvider's cache that would otherwise carry over from
 * an earlier test. Work posted to the main thread only runs when a helper idles the main looper,
 * and web API answers are awaited with waitFor, so a check placed before those calls sees stale
 * state. Queues of started activities and services are read destructively, so each check consumes
 * what it finds.
 */
package com.talvovio.ipcamerarecorder;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.talvovio.cameracloud.R;

import net.lingala.zip4j.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The More screen, settings, log, premium, trial notices, review request and the system's broadcasts, as the user runs them
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). Trial and review times below are built as
     * multiples of it.
     */
    static final long DAY = 86400000L;
    /**
     * The Robolectric application of the current test, fetched again in setUp because each test
     * gets a new one.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the first app's directories; each test's app has its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so the field is opened by reflection. Clearing the static map makes
        // the next FileProvider lookup build its roots from this test's directories, such as the
        // log.zip share checked below.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // These statics outlive a test within the JVM, and tests assert on them: the logo taps set
        // FeatureFlags.enabled and StatusTextHolder.view, and camera list visits count up
        // CounterHolder.counter. Each test therefore starts from off or zero.
        FeatureFlags.enabled = false;
        StatusTextHolder.view = null;
        CounterHolder.counter = 0;
        // Cleared so that a restart requested by one test's mode switch is not seen as pending in
        // the next test.
        MainActivity.isVisible = false;
        MainActivity.restartPending = false;
    }

    /**
     * Polls the condition up to 100 times, idling the main looper so posted callbacks run and
     * sleeping 50 ms between tries. That allows roughly five seconds for background work such as
     * web API replies. A last idle and assert then fail the test if the condition still does not
     * hold.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    // The user picks a use case (terms accepted), then registers; the session's configuration arrives
    static void signIn(String email) {
        // setup() runs create, start and resume, so the use-case screen is showing before its
        // button is clicked.
        UseCaseActivity useCase = Robolectric.buildActivity(UseCaseActivity.class).setup().get();
        useCase.findViewById(R.id.useIpCamerasButton).performClick();
        // Empties the queue of activities the screen started, so later getNextStartedActivity
        // checks only see what the test's own clicks start.
        while (shadowOf(useCase).getNextStartedActivity() != null) {
        }
        // Registration returns before the web API answers, hence the wait for configReceived
        // before any screen reads the session.
        IpCameraRecorderApp.webApiRegister(email, "secret1");
        waitFor(() -> IpCameraRecorderApp.getWebApiStatusOrNew().configReceived);
    }

    static MainActivity startMain() {
        // The looper is idled once after setup so anything MainActivity posts while starting has
        // run before the caller inspects it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static MoreFragment openMore(MainActivity main) {
        // Selecting the bottom navigation item swaps the fragment in main_frame_layout. After the
        // idle, the More fragment is the one found there, and the cast fails if another fragment
        // holds the frame.
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_more);
        ShadowLooper.idleMainLooper();
        return (MoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    static void clickMenu(MoreFragment more, MoreFragment.MenuAction action) {
        ListView list = more.getView().findViewById(R.id.moreListView);
        for (int i = 0; i < more.menuItems.size(); i++) {
            if (more.menuItems.get(i).action == action) {
                // The list position is passed as both position and id, so the click reaches the
                // list's item click listener as a tap would. The idle lets the action's posted
                // work finish.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the menu lacks the entry, for example SwitchMode on a recorder with
        // one device.
        throw new AssertionError("no menu entry " + action);
    }

    /**
     * Same scan as clickMenu but without clicking, so a test can also check that an entry is
     * absent.
     */
    static boolean hasMenu(MoreFragment more, MoreFragment.MenuAction action) {
        for (MoreFragment.MoreMenuItem<MoreFragment.MenuAction> item : more.menuItems) {
            if (item.action == action) {
                return true;
            }
        }
        return false;
    }

    static void clickDialog(int button) {
        // Acts on whichever AlertDialog was shown last, so it must follow the call that opens the
        // dialog. button is one of the AlertDialog.BUTTON_ constants.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String dialogTitle() {
        // The title comes from the shadow, which records what was set on the latest dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    static JSONArray cloudList(String list) throws Exception {
        // Reads the cloud record of the session's account. When StandInCloud has no account for
        // that e-mail, as when signed out, the guest record is used. A missing list gives an empty
        // array, so callers can loop without null checks.
        JSONObject account = StandInCloud.account(IpCameraRecorderApp.getWebApiSession().userEmail);
        JSONArray a = (account != null ? account : StandInCloud.db.getJSONObject("guest")).optJSONArray(list);
        return a != null ? a : new JSONArray();
    }

    /**
     * Scans the account's events list for an entry of the given numeric type.
     */
    static boolean hasEvent(int type) throws Exception {
        JSONArray events = cloudList("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("type") == type) {
                return true;
            }
        }
        return false;
    }

    // MainService was started (or stopped) since the last look
    Intent mainService(boolean started) {
        // Each call to getNextStartedService or getNextStoppedService removes an intent from the
        // shadow's queue. Services other than MainService are therefore dropped on the way, and
        // the same start is never found twice. Returns null once the queue is empty.
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    static void addIpCamera() {
        // Discovers the camera at an RTSP address on localhost and adds the first one found;
        // found[0] throws if the set is empty. refreshCameraList makes the screens see the new
        // camera.
        IpCameraRecorderApp.startDiscoverIp("rtsp://localhost:8554/garden", 0, "", "", true);
        IpCamera[] found = IpCameraRecorderApp.getCameraSet(2, 0, -1);
        IpCameraRecorderApp.addNewCamera(found[0].cameraId);
        IpCameraRecorderApp.refreshCameraList();
    }

    @Test
    public void moreScreenShowsAccountAndOpensEachEntry() {
        signIn("anna@example.org");
        // Trial ends in ten days and its next notice lies in the future, so the e-mail line shows
        // premium and no trial dialog is due.
        StandInCloud.status.trialExpire = System.currentTimeMillis() + 10 * DAY;
        StandInCloud.status.trialNextNotice = System.currentTimeMillis() + 5 * DAY;
        MainActivity main = startMain();
        MoreFragment more = openMore(main);

        // Only the prefix is compared, since the text after the premium marker is not fixed by the
        // test.
        assertTrue(more.emailView.getText().toString().startsWith("anna@example.org (PREMIUM - "));
        assertTrue(((TextView) more.getView().findViewById(R.id.app_desc)).getText().toString()
                .contains(IpCameraRecorderApp.getVersionString(main)));
        // Signed in, the last menu entry is log out; signed out it is log in, as
        // contactWhenSignedOutSendsLogZip shows.
        assertEquals(main.getString(R.string.menu_logout), more.menuItems.get(more.menuItems.size() - 1).title);

        // The hub button sets deviceRole to 1 and then disables itself.
        more.getView().findViewById(R.id.hubButton).performClick();
        assertEquals(1, TalvoVioCore.getGlobalConfig().deviceRole);
        assertFalse(more.getView().findViewById(R.id.hubButton).isEnabled());

        // Overlay permission is granted first. Ten taps on the logo then turn on the feature flags
        // and create the status view that StatusTextHolder keeps.
        ShadowSettings.setCanDrawOverlays(true);
        for (int i = 0; i < 10; i++) {
            more.getView().findViewById(R.id.logoImageView).performClick();
        }
        assertTrue(FeatureFlags.enabled);
        assertNotNull(StatusTextHolder.view);

        // Each entry starts one activity, and getNextStartedActivity consumes it, so the next
        // check sees only the following start. Buy passes SOURCE 1, and Pair passes 2 under the
        // key QR_CODE_CONTExT as spelled.
        clickMenu(more, MoreFragment.MenuAction.Buy);
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(1, buy.getIntExtra("SOURCE", 0));
        clickMenu(more, MoreFragment.MenuAction.Panel);
        assertEquals(PanelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickMenu(more, MoreFragment.MenuAction.Settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickMenu(more, MoreFragment.MenuAction.Pair);
        Intent pair = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), pair.getComponent().getClassName());
        assertEquals(2, pair.getIntExtra("QR_CODE_CONTExT", 0));
        clickMenu(more, MoreFragment.MenuAction.Contact);
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back from another tab: each entry once
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_recordings);
        // Leaving for the recordings tab and popping the back stack returns to More. The set then
        // fails on any action that appears twice, so rebuilding the menu must not append entries
        // to the old list.
        ShadowLooper.idleMainLooper();
        main.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
        java.util.Set<MoreFragment.MenuAction> seen = new java.util.HashSet<>();
        for (MoreFragment.MoreMenuItem<MoreFragment.MenuAction> item : more.menuItems) {
            assertTrue(item.title, seen.add(item.action));
        }
    }

    @Test
    public void logoutFromMore() {
        signIn("anna@example.org");
        MainActivity main = startMain();
        MoreFragment more = openMore(main);
        // When signed in, the Login entry logs out: it marks the status signed out, opens
        // SignInActivity and resets the e-mail line to the not-logged-in text.
        clickMenu(more, MoreFragment.MenuAction.Login);
        assertTrue(IpCameraRecorderApp.getWebApiStatusOrNew().signedOut);
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.not_logged_in), more.emailView.getText().toString());
    }

    // Signed out, Contact offers the support e-mail; reporting a problem attaches log.zip with the log in it
    @Test
    public void contactWhenSignedOutSendsLogZip() throws Exception {
        // No signIn here, so the session has no account and cloudList would read the guest record.
        // The menu ends with log in.
        MainActivity main = startMain();
        // Written before the report so that the line appears in the zipped log.
        IpCameraRecorderApp.log(android.util.Log.INFO, "MoreJobsTest", "line for the log zip");
        MoreFragment more = openMore(main);
        assertEquals(main.getString(R.string.menu_login), more.menuItems.get(more.menuItems.size() - 1).title);
        clickMenu(more, MoreFragment.MenuAction.Contact);
        // The negative button of the contact dialog is the problem report. It writes log.zip into
        // the cache dir and starts a share chooser through the application context, which is why
        // the app's shadow holds it.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent, which carries the zip as a content uri under
        // the app's FileProvider authority.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talvovio.cameracloud.provider", uri.getAuthority());
        File zip = new File(app.getCacheDir(), "log.zip");
        File out = new File(app.getCacheDir(), "unzipped");
        // The zip is password protected. It is opened with the same string to show that log.txt
        // inside holds the line written above.
        new ZipFile(zip, "LOG_ZIP_PASSWORD".toCharArray()).extractAll(out.getPath());
        String log = new String(Files.readAllBytes(new File(out, "log.txt").toPath()));
        assertTrue(log.contains("line for the log zip"));

        // The Log entry is looked for only after FeatureFlags.enabled is set and More is opened
        // again. LogActivity is built from the intent that entry started and shows the same log
        // text.
        FeatureFlags.enabled = true;
        more = openMore(main);
        clickMenu(more, MoreFragment.MenuAction.Log);
        Intent logIntent = shadowOf(main).getNextStartedActivity();
        LogActivity logActivity = Robolectric.buildActivity(LogActivity.class, logIntent).setup().get();
        assertTrue(((TextView) logActivity.findViewById(R.id.logEditText)).getText().toString().contains("line for the log zip"));
    }

    // Camera mode <-> viewer for a phone with its own camera; viewer -> recorder for IP cameras (service, boot receiver)
    @Test
    public void switchModeOutcomes() {
        signIn("ben@example.org");
        // Camera mode gives the phone its own internal camera, which is why SwitchMode offers
        // switching to viewer.
        IpCameraRecorderApp.enableCameraMode();
        assertTrue(IpCameraRecorderApp.cameraMode);
        MainActivity main = startMain();
        MoreFragment more = openMore(main);
        assertTrue(hasMenu(more, MoreFragment.MenuAction.SwitchMode));
        assertEquals(main.getString(R.string.menu_switch_to_viewer), findTitle(more, MoreFragment.MenuAction.SwitchMode));
        clickMenu(more, MoreFragment.MenuAction.SwitchMode);
        // Confirming turns cameraMode off, sets deviceRole 3, marks a restart pending and starts
        // MainActivity again.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(IpCameraRecorderApp.cameraMode);
        assertEquals(3, TalvoVioCore.getGlobalConfig().deviceRole);
        assertTrue(MainActivity.restartPending);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // IP cameras on a viewer: it becomes the recorder
        IpCameraRecorderApp.removeCamera(IpCameraRecorderApp.getOwnInternalCameraId(true));
        // With the phone's own camera removed, an IP camera added and deviceRole set to 2 by hand,
        // the entry now offers switching to recorder.
        addIpCamera();
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.deviceRole = 2;
        IpCameraRecorderApp.setGlobalConfig(config);
        more = openMore(main);
        assertEquals(main.getString(R.string.menu_switch_to_recorder), findTitle(more, MoreFragment.MenuAction.SwitchMode));
        clickMenu(more, MoreFragment.MenuAction.SwitchMode);
        // Confirming this time sets deviceRole 3 with runInBackground on, starts MainService and
        // enables BootCompletedReceiver.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        GlobalConfig after = TalvoVioCore.getGlobalConfig();
        assertEquals(3, after.deviceRole);
        assertTrue(after.runInBackground);
        assertNotNull(mainService(true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompletedReceiver.class)));
        // a recorder on a one-device account has nothing to switch to
        more = openMore(main);
        assertFalse(hasMenu(more, MoreFragment.MenuAction.SwitchMode));
    }

    /**
     * Returns the title shown for an action, or null when the menu has no such entry.
     */
    static String findTitle(MoreFragment more, MoreFragment.MenuAction action) {
        for (MoreFragment.MoreMenuItem<MoreFragment.MenuAction> item : more.menuItems) {
            if (item.action == action) {
                return item.title;
            }
        }
        return null;
    }

    @Test
    public void settingsLanguageBackgroundServerAndThroughput() throws Exception {
        signIn("carl@example.org");
        // The cloud account is marked as a service user and the login repeated so the session
        // picks up the flag. The wait ends once the session reports it, before SettingsActivity is
        // built.
        StandInCloud.account("carl@example.org").put("serviceUser", true);
        IpCameraRecorderApp.webApiLogin("carl@example.org", "secret1");
        waitFor(() -> IpCameraRecorderApp.getWebApiSession().serviceUser);
        // Feature flags are switched on too, before the activity builds its preferences.
        FeatureFlags.enabled = true;
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        ShadowLooper.idleMainLooper();
        SettingsActivity.SettingsFragment fragment = settings.settingsFragment;

        SwitchPreference background = fragment.findPreference("runInBackground");
        // Each click toggles the switch. Turning it on starts MainService and enables
        // BootCompletedReceiver; turning it off stops the service and disables the receiver, and
        // mainService(false) reads the stopped queue.
        background.performClick();
        assertTrue(TalvoVioCore.getGlobalConfig().runInBackground);
        assertNotNull(mainService(true));
        ComponentName boot = new ComponentName(app, BootCompletedReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        background.performClick();
        assertFalse(TalvoVioCore.getGlobalConfig().runInBackground);
        assertNotNull(mainService(false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        ListPreference server = fragment.findPreference("apiServer");
        // callChangeListener runs the preference's listener without showing the list. It returns
        // true when the value is accepted, here storing apiServer 1 and showing a dialog.
        assertTrue(server.callChangeListener("1"));
        assertEquals(1, TalvoVioCore.getGlobalConfig().apiServer);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        Preference throughput = fragment.findPreference("throughput");
        androidx.preference.EditTextPreference interval = fragment.findPreference("throughputInterval");
        // The interval is set to 1 before starting, and the 1.5 s sleep lets the measurement run.
        // When the second click stops it, the CSV has at least two lines and the title is back to
        // the start text.
        interval.setText("1");
        throughput.performClick();
        assertTrue(TalvoVioCore.rdThroughputIsRunning());
        assertEquals(1, TalvoVioCore.rdThroughputGetInterval());
        Thread.sleep(1500);
        throughput.performClick();
        assertFalse(TalvoVioCore.rdThroughputIsRunning());
        assertEquals("Start throughput measure", throughput.getTitle().toString());
        String csv = new String(Files.readAllBytes(new File(TalvoVioCore.rdThroughputGetFilePath()).toPath()));
        assertTrue(csv.split("\n").length >= 2);
        // The share entry sends the CSV file as a stream of type text/csv.
        fragment.findPreference("throughputShare").performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals("text/csv", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        ListPreference language = fragment.findPreference("language");
        // Choosing de stores it in the config, applies the locale to the app's resources and
        // finishes settings. Settings then starts again with languageWasChanged, and Back on the
        // restarted screen starts MainActivity.
        assertTrue(language.callChangeListener("de"));
        assertEquals("de", TalvoVioCore.getGlobalConfig().language);
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("languageWasChanged", false));
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        reopened.onBackPressed();
        Intent restart = shadowOf(reopened).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    // No store on this machine: the real billing client answers unavailable; the screen says so and closes
    @Test
    public void purchaseWithoutStore() {
        // The purchase source here is 2. Without a store, the billing answer becomes a toast
        // formatted with 3, the screen finishes with its buttons still disabled, and premium stays
        // off.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class,
                new Intent(app, PurchaseActivity.class).putExtra("SOURCE", 2)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.purchase_error, 3), ShadowToast.getTextOfLatestToast());
        assertTrue(purchase.isFinishing());
        assertFalse(purchase.monthlyButton.isEnabled());
        assertFalse(IpCameraRecorderApp.getWebApiStatusOrNew().premium);
    }

    // A store that answers prices and reports the purchase; its test signature fails the check, nothing grants premium
    @Test
    public void purchaseReportedByStore() throws Exception {
        signIn("dora@example.org");
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class,
                new Intent(app, PurchaseActivity.class).putExtra("SOURCE", 5)).setup().get();
        // TestStore is built around the activity's store and set as its billingClient, so later
        // billing calls go to it instead of the real client.
        TestStore store = new TestStore(purchase.store);
        purchase.store.billingClient = store;
        // Asks for both subscription SKUs. The answers fill the monthly label with the price text
        // and enable the annual button, whose value becomes 47.99.
        purchase.store.querySubscriptionSkuDetails(new SubscriptionDetailsCallback(purchase), Arrays.asList("premium", "premium_1y"));
        assertEquals(app.getString(R.string.purchase_monthly, "€4.99"), purchase.monthlyButton.getText().toString());
        assertTrue(purchase.annualButton.isEnabled());
        assertEquals(47.99, purchase.priceInfo.annualPriceValue, 0.001);

        // The monthly click launches the premium SKU. The reported purchase is recorded in the
        // cloud as an order, plus an event whose data says verified false and keeps source 5 from
        // the intent.
        purchase.monthlyButton.performClick();
        assertEquals("premium", store.launched);
        assertTrue(purchase.isFinishing());
        JSONObject order = cloudList("orders").getJSONObject(0);
        assertEquals("GPA.1234-5678", order.getString("orderId"));
        assertEquals("premium", order.getString("sku"));
        JSONArray events = cloudList("events");
        // The last event is the one the purchase just logged. Its data field holds a JSON string,
        // which is parsed again.
        JSONObject bought = new JSONObject(events.getJSONObject(events.length() - 1).getString("data"));
        assertFalse(bought.getBoolean("verified"));
        assertEquals(5, bought.getInt("source"));
        // Verification is checked directly with TestStore's purchase and a test signature. It
        // fails, which matches neither premium nor premium features being on.
        assertFalse(ProductStore.verifySignature(new Purchase(TestStore.PURCHASE, "c2lnbmF0dXJl")));
        assertFalse(IpCameraRecorderApp.getWebApiStatusOrNew().premium);
        assertFalse(IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures());

        // a cancelled purchase logs event 11 and closes
        PurchaseActivity second = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // A fresh activity gets a PremiumPurchaseFragment as its purchase callback. The purchases
        // listener is then called with response code 1 and no purchase list, taking the cancel
        // path.
        PremiumPurchaseFragment callback = new PremiumPurchaseFragment(second, 4.99);
        second.store.purchaseCallback = callback;
        second.store.purchasesListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        assertTrue(hasEvent(11));
        assertTrue(second.isFinishing());
    }

    static long startOfToday() {
        // Midnight today in local time, by AppUtils.startOfDay. Times set at noon keep day counts
        // clear of the day boundary.
        return AppUtils.startOfDay(new java.util.Date()).getTime();
    }

    // Notice kind for the trial end and the next notice time: the notices follow one another
    @Test
    public void trialNoticeChoice() {
        long noon = startOfToday() + DAY / 2;
        long now = System.currentTimeMillis();
        // Arguments are expiry, next notice time and two flags. Expiry ten days out with no next
        // notice gives 1; the same with the next notice still seven days ahead gives 0, since
        // nothing is due yet.
        assertEquals(1, WebApiMobileStatus.getTrialNotice(noon + 10 * DAY, 0, false, false));
        assertEquals(0, WebApiMobileStatus.getTrialNotice(noon + 10 * DAY, noon + 7 * DAY, false, false));
        // With the notice due at noon today, the kind follows the days left: 3 days gives 2, 2
        // days gives 3, and 1 day gives 4.
        assertEquals(2, WebApiMobileStatus.getTrialNotice(noon + 3 * DAY, noon, false, false));
        assertEquals(3, WebApiMobileStatus.getTrialNotice(noon + 2 * DAY, noon, false, false));
        assertEquals(4, WebApiMobileStatus.getTrialNotice(noon + DAY, noon, false, false));
        // Expiry later today gives 5. It is set to the later of one minute from now and one minute
        // before midnight, so it is never in the past.
        assertEquals(5, WebApiMobileStatus.getTrialNotice(Math.max(now + 60000, startOfToday() + DAY - 60000), now, false, false));
        // Expiry a day ago with its notice due gives 6, and so does the third flag even with five
        // days left. A past expiry with no next notice, the fourth flag set, or expiry 0 each give
        // 0.
        assertEquals(6, WebApiMobileStatus.getTrialNotice(now - DAY, now - DAY, false, false));
        assertEquals(6, WebApiMobileStatus.getTrialNotice(noon + 5 * DAY, noon, true, false));
        assertEquals(0, WebApiMobileStatus.getTrialNotice(now - DAY, 0, false, false));
        assertEquals(0, WebApiMobileStatus.getTrialNotice(noon + 3 * DAY, noon, false, true));
        assertEquals(0, WebApiMobileStatus.getTrialNotice(0, 0, false, false));
    }

    // MainActivity shows the notice of the trial's state; Close and Buy set the next one
    @Test
    public void trialNoticesOnMain() throws Exception {
        signIn("eve@example.org");
        long noon = startOfToday() + DAY / 2;
        // Same inputs as the 2 case of trialNoticeChoice (three days left, notice due), so
        // MainActivity shows the three-day dialog.
        long expire = noon + 3 * DAY;
        StandInCloud.status.trialExpire = expire;
        StandInCloud.status.trialNextNotice = noon;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.trial_end_3_days_title), dialogTitle());
        // Close moves the next notice to two days before expiry, which is noon + 1 day here, both
        // in the local status and in the cloud account.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(expire - 2 * DAY, IpCameraRecorderApp.getWebApiStatusOrNew().trialNextNotice);
        assertEquals(expire - 2 * DAY, StandInCloud.account("eve@example.org").getLong("trialNextNotice"));

        // A fresh ten-day trial with no notice yet shows the activation dialog on resume. Its
        // positive button sets the next notice to noon + 7 days, three days before the end.
        StandInCloud.status.trialExpire = noon + 10 * DAY;
        StandInCloud.status.trialNextNotice = 0;
        controller.pause().resume();
        assertEquals(app.getString(R.string.trial_activated_title), dialogTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(noon + 7 * DAY, IpCameraRecorderApp.getWebApiStatusOrNew().trialNextNotice);

        // With the trial expired, the ended dialog's positive button clears the next notice, logs
        // event 16 and opens PurchaseActivity with SOURCE 4; premium features stay off.
        StandInCloud.status.trialExpire = noon - 2 * DAY;
        StandInCloud.status.trialExpired = true;
        StandInCloud.status.trialNextNotice = noon - 3 * DAY;
        controller.pause().resume();
        assertEquals(app.getString(R.string.trial_ended_title), dialogTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, IpCameraRecorderApp.getWebApiStatusOrNew().trialNextNotice);
        assertTrue(hasEvent(16));
        Intent buy = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(4, buy.getIntExtra("SOURCE", 0));
        assertFalse(IpCameraRecorderApp.getWebApiStatusOrNew().enablePremiumFeatures());

        // The reset drops the previous dialog, so the null check proves that resuming with the
        // notice cleared shows none.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // The third visit of the camera list asks for a review; the library answers unavailable here
    @Test
    public void reviewRequestAfterItsConditions() throws Exception {
        signIn("fred@example.org");
        addIpCamera();
        // The last request is set eight days back, past the one-week limit, so only the visit
        // count decides.
        long earlier = System.currentTimeMillis() - 8 * DAY;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("LAST_REVIEW_REQUEST", earlier).apply();
        MainActivity main = startMain();
        // Each More-then-cameras switch counts one more visit to the camera list. Starting
        // MainActivity plus one switch reach 2, and no review flow is started yet.
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_more);
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_cameras);
        assertEquals(2, CounterHolder.counter);
        assertFalse(IpCameraRecorderApp.getLog().contains("requestReviewFlow"));
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_more);
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_cameras);
        // The third visit starts the review flow. The wait is on its onComplete log line;
        // LAST_REVIEW_REQUEST then still holds the earlier time and event 19 is not logged.
        assertEquals(3, CounterHolder.counter);
        waitFor(() -> IpCameraRecorderApp.getLog().contains("requestReviewFlow - onComplete"));
        assertEquals(earlier, PreferenceManager.getDefaultSharedPreferences(app).getLong("LAST_REVIEW_REQUEST", 0));
        assertFalse(hasEvent(19));
    }

    // No request within a week of the last one, nor within four days of the trial's end
    @Test
    public void reviewConditionsHoldBack() {
        signIn("gina@example.org");
        addIpCamera();
        // A last request six days ago is inside the week, so starting MainActivity does not count
        // the visit and the counter stays at 5.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LAST_REVIEW_REQUEST", System.currentTimeMillis() - 6 * DAY).apply();
        CounterHolder.counter = 5;
        MainActivity main = startMain();
        assertEquals(5, CounterHolder.counter);
        // Clearing the last request while the trial ends in three days, inside the four-day
        // window, still holds the count, and no review flow is logged.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("LAST_REVIEW_REQUEST", 0).apply();
        StandInCloud.status.trialExpire = System.currentTimeMillis() + 3 * DAY;
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_more);
        main.bottomNavigation.setSelectedItemId(R.id.bottom_action_cameras);
        assertEquals(5, CounterHolder.counter);
        assertFalse(IpCameraRecorderApp.getLog().contains("requestReviewFlow"));
    }

    // Signed in on a second phone of the account, after the first run: offered to become the viewer of the IP cameras
    @Test
    public void becomeViewerPromptWithTwoDevices() throws Exception {
        // The first start, with no account, sets ASK_FOR_BECOME_VIEWER.
        startMain();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ASK_FOR_BECOME_VIEWER", false));
        signIn("ivan@example.org");
        addIpCamera();
        MainActivity main = startMain();
        // With only this device on the account, no prompt is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, TalvoVioCore.getDeviceSet(false).devices.length);

        // the account's other phone signed in before (the cloud's record of it)
        StandInCloud.account("ivan@example.org").getJSONObject("devices").put("other-phone",
                new JSONObject().put("deviceId", "other-phone").put("deviceName", "Other").put("signedIn", true));
        // The flag is set again before the next start, so the prompt is considered once more, now
        // with the cloud listing a second signed-in device.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ASK_FOR_BECOME_VIEWER", true).apply();
        main = startMain();
        assertEquals(app.getString(R.string.switch_to_viewer_title), dialogTitle());
        // Accepting sets deviceRole 2, turns background running off, disables
        // BootCompletedReceiver and clears ASK_FOR_BECOME_VIEWER.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, TalvoVioCore.getGlobalConfig().deviceRole);
        assertFalse(TalvoVioCore.getGlobalConfig().runInBackground);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompletedReceiver.class)));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ASK_FOR_BECOME_VIEWER", true));
    }

    @Test
    public void mainServiceForegroundNotification() {
        // runInBackground is on before the start. The intent MainService.startService queued is
        // taken with mainService(true) and used to create the service and run one start command,
        // which puts it in the foreground with the app label as title and a content intent.
        GlobalConfig config = IpCameraRecorderApp.getGlobalConfig();
        config.runInBackground = true;
        IpCameraRecorderApp.setGlobalConfig(config);
        MainService.startService(app, "");
        MainService service = Robolectric.buildService(MainService.class, mainService(true)).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("talvovio_normal_1", notification.getChannelId());
        assertEquals(app.getString(R.string.app_label), notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void systemBroadcastsReachTheirReceivers() {
        // Boot, media mounted and package replaced broadcasts are limited to the app's package.
        // Each receiver writes its name to the app log, and the media receiver also logs the
        // archive path.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED).setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // Sticky, so receivers registered for battery changes get it even later. Level 40 on a
        // scale of 200 is logged as 20 percent, together with charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.getPackageName()));
        // One idle delivers all queued broadcasts before the log is read.
        ShadowLooper.idleMainLooper();
        String log = IpCameraRecorderApp.getLog();
        assertTrue(log.contains("BootCompletedReceiver: onReceive"));
        assertTrue(log.contains("MediaMountedReceiver: onReceive"));
        assertTrue(log.contains("archive path: "));
        assertTrue(log.contains("AppUpgradedReceiver: onReceive"));
        assertTrue(log.contains("Battery: 20, charging"));
    }

    // Wi-Fi lost with IP cameras on a recorder: the banner shows; Wi-Fi back: it goes and the core gets the address
    @Test
    public void wifiStateBannerAndNetworkData() {
        signIn("hugo@example.org");
        addIpCamera();
        MainActivity main = startMain();
        // The DHCP info is set before the broadcasts so the reconnect can read the phone address,
        // netmask and gateway from the Wi-Fi manager.
        shadowOf(main.getSystemService(WifiManager.class)).setDhcpInfo(dhcp());
        sendWifi(true);
        sendWifi(false);
        assertTrue(IpCameraRecorderApp.wifiSetupNeeded);
        assertEquals(View.VISIBLE, main.messageLayout.getVisibility());
        sendWifi(true);
        assertEquals(View.GONE, main.messageLayout.getVisibility());
        assertEquals("192.168.7.20", TalvoVioCore.phoneAddress);
        assertTrue(IpCameraRecorderApp.getLog().contains("Netmask: 255.255.255.0, Gateway: 192.168.7.1"));
    }

    static android.net.DhcpInfo dhcp() {
        android.net.DhcpInfo info = new android.net.DhcpInfo();
        info.ipAddress = Integer.reverseBytes(0xC0A80714);
        info.netmask = Integer.reverseBytes(0xFFFFFF00);
        info.gateway = Integer.reverseBytes(0xC0A80701);
        return info;
    }

    void sendWifi(boolean connected) {
        // Type 1 is the Wi-Fi network type. Detailed state and state move together between
        // connected and disconnected, and the NetworkInfo travels in EXTRA_NETWORK_INFO.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                1, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Not limited to a package, so every receiver registered for the action gets it. The idle
        // runs those receivers before the caller checks.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appLifecycleEvents() throws Exception {
        // the system starts the manifest's providers with the process; Robolectric leaves that to the test
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "com.talvovio.cameracloud.lifecycle-process");
        // Building PanelActivity through resume moves the process lifecycle to started. The
        // observer then reports foreground, and event 2 is logged.
        ActivityController<PanelActivity> controller = Robolectric.buildActivity(PanelActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(AppLifecycleObserver.isInForeground());
        assertTrue(hasEvent(2));
        controller.pause().stop();
        // The process lifecycle reports the stop only after a delay. Advancing the main looper
        // clock by two seconds covers it, after which the observer reports background and event 3
        // is logged.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(AppLifecycleObserver.isInForeground());
        assertTrue(hasEvent(3));
    }
}
