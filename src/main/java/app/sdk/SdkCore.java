/*
 * Holds the SDK's handlers and exposes its public entry points, which either configure the SDK or
 * forward calls to those handlers. setup2 does the real work once per process. It validates the
 * API key and wipes stored data when the last recorded SDK version is missing or below a minimum.
 * It then writes the configuration into preferences, registers the lifecycle handlers, posts a
 * setup event and finally sets the static setupDone flag. The rendering-mode, navigation,
 * dashboard-URL, event-mode and recording methods check that flag first; before setup they only
 * log a mandatory warning and, where a value is expected, return null.
 */
package app.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import app.checks.Checks;
import app.collections.CollectionHelpers;
import app.collections.LazyValue;
import app.common.ActivityLogText;
import app.common.ApiClient;
import app.common.LogText;
import app.config.BaseConfigurationHandler;
import app.config.ConfigurationHandler;
import app.consistency.ConsistencyHandler;
import app.consistency.WipeDataTask;
import app.context.ContextProvider;
import app.core.AppScope;
import app.core.CoroutineDispatchers;
import app.core.segment.SegmentMiddleware;
import app.coroutines.CoroutineLauncher;
import app.di.EnvironmentConfig;
import app.di.ServiceLocator;
import app.integration.AutoIntegrationHandler;
import app.iterables.IterableHelpers;
import app.lifecycle.ActivityAttachedEvent;
import app.lifecycle.BufferHandler;
import app.lifecycle.HandlerRegistry;
import app.lifecycle.LifecycleCallbacks;
import app.lifecycle.RegistrableHandler;
import app.lifecycle.SdkLifecycleHandler;
import app.lifecycle.SetupEvent;
import app.lifecycle.StartRecordingEvent;
import app.logging.Logger;
import app.referrer.ReferrerHandler;
import app.report.ReportService;
import app.segment.SegmentIntegrationHandler;
import app.sensitivity.SensitivityHandler;
import app.session.IdentifyHandler;
import app.session.SessionEventHandler;
import app.session.SessionHandler;
import app.storage.Preferences;
import app.storage.PreferencesStore;
import app.strings.StringHelpers;
import app.text.LogMessageBuilder;
import app.tracker.Tracker;
import app.util.ActivityHelpers;
import app.util.JsonHelpers;
import app.version.SdkVersion;
import app.video.FrameRateLogMessage;
import app.video.FrameRateSettings;
import app.view.ViewHandler;

import com.segment.analytics.Middleware;
import com.smartlook.sdk.smartlook.SetupOptions;
import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.analytic.api.EventTrackingMode;
import com.smartlook.sdk.smartlook.analytic.automatic.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytic.automatic.annotation.ViewType;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingMode;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingModeOption;
import com.smartlook.sdk.smartlook.core.renderingdata.annotation.WebGLRecordingMode;
import com.smartlook.sdk.smartlook.integration.segment.SegmentMiddlewareOption;
import com.smartlook.sdk.smartlook.util.logging.annotation.LogAspect;
import com.smartlook.sdk.smartlook.util.logging.annotation.LogSeverity;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public final class SdkCore {
    /**
     * Static, so it is shared by every SdkCore instance in the process. It becomes true only at
     * the very end of a setup2 call that got past the key check, and nothing shown sets it back to
     * false.
     */
    public static boolean setupDone = false;

    public final SdkLifecycleHandler lifecycleHandler;
    public final Tracker tracker;
    public final SessionHandler sessionHandler;
    public final IdentifyHandler identifyHandler;
    public final AutoIntegrationHandler autoIntegrationHandler;
    public final SessionEventHandler sessionEventHandler;
    public final SegmentIntegrationHandler segmentIntegrationHandler;
    public final SensitivityHandler sensitivityHandler;
    public final ConfigurationHandler configurationHandler;
    public final ReferrerHandler referrerHandler;
    public final ConsistencyHandler consistencyHandler;

    /**
     * Every handler must be non-null; each is stored as given and used by the entry points below.
     */
    public SdkCore(SdkLifecycleHandler lifecycleHandler, Tracker tracker, SessionHandler sessionHandler, IdentifyHandler identifyHandler, AutoIntegrationHandler autoIntegrationHandler, SessionEventHandler sessionEventHandler, SegmentIntegrationHandler segmentIntegrationHandler, SensitivityHandler sensitivityHandler, ConfigurationHandler configurationHandler, ReferrerHandler referrerHandler, ConsistencyHandler consistencyHandler) {
        Checks.checkParameterNotNull(lifecycleHandler, "sdkLifecycleHandler");
        Checks.checkParameterNotNull(tracker, "tracker");
        Checks.checkParameterNotNull(sessionHandler, "sessionHandler");
        Checks.checkParameterNotNull(identifyHandler, "identifyHandler");
        Checks.checkParameterNotNull(autoIntegrationHandler, "autoIntegrationHandler");
        Checks.checkParameterNotNull(sessionEventHandler, "sessionEventHandler");
        Checks.checkParameterNotNull(segmentIntegrationHandler, "segmentIntegrationHandler");
        Checks.checkParameterNotNull(sensitivityHandler, "sensitivityHandler");
        Checks.checkParameterNotNull(configurationHandler, "configurationHandler");
        Checks.checkParameterNotNull(referrerHandler, "referrerHandler");
        Checks.checkParameterNotNull(consistencyHandler, "consistencyHandler");
        this.lifecycleHandler = lifecycleHandler;
        this.tracker = tracker;
        this.sessionHandler = sessionHandler;
        this.identifyHandler = identifyHandler;
        this.autoIntegrationHandler = autoIntegrationHandler;
        this.sessionEventHandler = sessionEventHandler;
        this.segmentIntegrationHandler = segmentIntegrationHandler;
        this.sensitivityHandler = sensitivityHandler;
        this.configurationHandler = configurationHandler;
        this.referrerHandler = referrerHandler;
        this.consistencyHandler = consistencyHandler;
    }

    /**
     * Returns a new SegmentMiddleware bound to this instance's segment integration handler. Unlike
     * most entry points it does not consult setupDone, so it can be built before setup.
     */
    public final Middleware createSegmentMiddleware(List<? extends SegmentMiddlewareOption> list) {
        SegmentIntegrationHandler segmentIntegrationHandler = this.segmentIntegrationHandler;
        Objects.requireNonNull(segmentIntegrationHandler);
        if (list != null) {
            Iterator<? extends SegmentMiddlewareOption> it = list.iterator();
            while (it.hasNext()) {
                it.next().getCode();
            }
        } else {
            SegmentMiddlewareOption.ENABLE_DEFAULT.getCode();
        }
        return new SegmentMiddleware(segmentIntegrationHandler);
    }

    /**
     * Turns a JSON string into a setup options builder. Example:
     * {"ApiKey":"k","Fps":2,"StartNewSession":false,"StartNewSessionAndUser":true} yields a
     * builder for key "k" with fps 2, adaptive framerate on by default, and startNewSessionAndUser
     * applied.
     */
    public final Smartlook.SetupOptionsBuilder buildSetupOptions(String params) throws Exception {
        Checks.checkParameterNotNull(params, "options");
        JSONObject jSONObject = new JSONObject(params);
        String apiKey = JsonHelpers.getStringOrNull(jSONObject, "ApiKey");
        // getInt and getBoolean throw a JSONException when the key is absent or has the wrong
        // type, so Fps and both session flags are required. UseAdaptiveFramerate is optional and
        // defaults to true.
        int frameRate = jSONObject.getInt("Fps");
        boolean startNewSession = jSONObject.getBoolean("StartNewSession");
        boolean startNewSessionAndUser = jSONObject.getBoolean("StartNewSessionAndUser");
        int missingKey = 1;
        boolean optBoolean = jSONObject.optBoolean("UseAdaptiveFramerate", true);
        // missingKey drops to 0 only when ApiKey is present and non-empty; otherwise the method
        // ends in the exception below.
        if (!(apiKey == null || Checks.areEqual(apiKey, ""))) {
            missingKey = 0;
        }
        if (missingKey == 0) {
            Smartlook.SetupOptionsBuilder optionsBuilder = new Smartlook.SetupOptionsBuilder(apiKey).useAdaptiveFramerate(optBoolean).setFps(frameRate);
            // When both flags are true, only startNewSession is applied, because the else-if skips
            // the second flag.
            if (startNewSession) {
                optionsBuilder.startNewSession();
            } else if (startNewSessionAndUser) {
                optionsBuilder.startNewSessionAndUser();
            }
            Checks.checkExpressionNotNull(optionsBuilder, "optionsBuilder");
            return optionsBuilder;
        }
        // Reached when ApiKey is absent, JSON null, or empty.
        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    /**
     * Performs the one-time SDK setup. The steps run in a fixed order: key check, version
     * consistency check, configuration, handler registration, activity attachment, and finally the
     * flag.
     */
    public final void setup2(SetupOptions setupOptions) {
        Checks.checkParameterNotNull(setupOptions, "setupOptions");
        // Once setup has succeeded, later calls return at once, so the first call's options stay
        // in force.
        if (!setupDone) {
            String smartlookAPIKey = setupOptions.getSmartlookAPIKey();
            Checks.checkExpressionNotNull(smartlookAPIKey, "setupOptions.smartlookAPIKey");
            boolean keyMissing = false;
            // An empty key only logs a warning and leaves setupDone false, so a later call with a
            // real key can still perform the setup.
            if (TextUtils.isEmpty(smartlookAPIKey)) {
                Logger logger = Logger.INSTANCE;
                LogAspect logAspect = LogAspect.MANDATORY;
                LogSeverity logSeverity = LogSeverity.WARN;
                // Throughout this class a message is logged only when the policy check returns its
                // first constant (ordinal 0).
                if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
                    Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("Smartlook api key cannot be empty!", ", [logAspect: ", logAspect, ']'));
                }
                keyMissing = true;
            }
            if (!keyMissing) {
                // The consistency check must come before any configuration write below. It may
                // clear all shared preferences, and values written earlier would be erased with
                // them.
                ConsistencyHandler consistency = this.consistencyHandler;
                Objects.requireNonNull(consistency);
                Logger consistencyLogger = Logger.INSTANCE;
                LogAspect consistencyAspect = LogAspect.CONSISTENCY;
                LogSeverity consistencySeverity = LogSeverity.DEBUG;
                if (Logger.checkPolicy(consistencyAspect, false, consistencySeverity).ordinal() == 0) {
                    Logger.log(consistencyAspect, consistencySeverity, "ConsistencyHandler", LogText.withAspect("checkConsistency() called", ", [logAspect: ", consistencyAspect, ']'));
                }
                SdkVersion lastKnownVersion = null;
                try {
                    // A missing value leaves lastKnownVersion null, and a value that fails to
                    // parse is swallowed by the catch; both cases are then treated as an old
                    // version.
                    String storedVersion = ((PreferencesStore) consistency.preferences).getString("LAST_KNOWN_SDK_VERSION");
                    if (storedVersion != null) {
                        lastKnownVersion = SdkVersion.parse(storedVersion);
                    }
                } catch (Exception exception) {
                    // an unreadable stored version counts as unknown
                }
                Logger versionLogger = Logger.INSTANCE;
                LogAspect versionAspect = LogAspect.CONSISTENCY;
                LogSeverity versionSeverity = LogSeverity.DEBUG;
                if (Logger.checkPolicy(versionAspect, false, versionSeverity).ordinal() == 0) {
                    StringBuilder versionMessage = new StringBuilder();
                    versionMessage.append("checkConsistency(): lastKnownVersion = ");
                    versionMessage.append(lastKnownVersion);
                    versionMessage.append(' ');
                    Logger.log(versionAspect, versionSeverity, "ConsistencyHandler", versionMessage.toString() + ", [logAspect: " + versionAspect + "]");
                }
                // The wipe runs when no version is known or the stored one compares below
                // ConsistencyHandler.MINIMAL_VERSION.
                if (lastKnownVersion == null || lastKnownVersion.compareTo(ConsistencyHandler.MINIMAL_VERSION) < 0) {
                    LogSeverity infoSeverity = LogSeverity.INFO;
                    if (Logger.checkPolicy(versionAspect, false, infoSeverity).ordinal() == 0) {
                        Logger.log(versionAspect, infoSeverity, "ConsistencyHandler", LogText.withAspect("checkConsistency() old version going to wipe all legacy data", ", [logAspect: ", versionAspect, ']'));
                    }
                    if (Logger.checkPolicy(versionAspect, false, versionSeverity).ordinal() == 0) {
                        Logger.log(versionAspect, versionSeverity, "ConsistencyHandler", LogText.withAspect("wipeAllSDKData() called", ", [logAspect: ", versionAspect, ']'));
                    }
                    ((PreferencesStore) consistency.preferences).getSharedPreferences().edit().clear().apply();
                    // Wiping the remaining data runs as a coroutine on the IO dispatcher, so setup
                    // continues without waiting for it to finish.
                    CoroutineLauncher.launch(AppScope.INSTANCE, CoroutineDispatchers.IO, null, new WipeDataTask(null), 2);
                    ((PreferencesStore) consistency.preferences).putString("1.8.5-native", "LAST_KNOWN_SDK_VERSION");
                }
                BaseConfigurationHandler configuration = configurationHandler;
                Objects.requireNonNull(configuration);
                Checks.checkParameterNotNull(setupOptions, "setupOptions");
                // An empty collection of event tracking modes falls back to a list holding only
                // FULL_TRACKING; a non-empty one is passed on as given.
                Collection<EventTrackingMode> eventTrackingModes = setupOptions.getEventTrackingModes();
                Checks.checkExpressionNotNull(eventTrackingModes, "setupOptions.eventTrackingModes");
                if (!eventTrackingModes.isEmpty()) {
                    List<EventTrackingMode> eventTrackingModeList = setupOptions.getEventTrackingModes();
                    Checks.checkExpressionNotNull(eventTrackingModeList, "setupOptions.eventTrackingModes");
                    configuration.setEventTrackingModes(eventTrackingModeList);
                } else {
                    configuration.setEventTrackingModes(CollectionHelpers.listOfOne(EventTrackingMode.FULL_TRACKING));
                }
                ((PreferencesStore) configuration.preferences).putBoolean(setupOptions.isAdaptiveFramerateEnabled(), "ADAPTIVE_FRAMERATE_ENABLED");
                // isExperimental is stored as SDK_EXPERIMENTAL and also feeds the GL surface
                // capture flag below.
                boolean isExperimental = setupOptions.isExperimental();
                Objects.requireNonNull(configuration.platform);
                // The literal "nativeapp" equals none of the listed names, so crossPlatform
                // evaluates to false.
                boolean crossPlatform = !Checks.areEqual("nativeapp", "unreal") && !Checks.areEqual("nativeapp", "unity") && !Checks.areEqual("nativeapp", "unityLite") && !Checks.areEqual("nativeapp", "cocos") && !Checks.areEqual("nativeapp", "flutter") ? false : true;
                ((PreferencesStore) configuration.preferences).putBoolean(isExperimental, "SDK_EXPERIMENTAL");
                Preferences preferences = configuration.preferences;
                // With crossPlatform false, GL_SURFACE_CAPTURE ends up equal to isExperimental.
                boolean glSurfaceCapture = crossPlatform || isExperimental;
                ((PreferencesStore) preferences).putBoolean(glSurfaceCapture, "GL_SURFACE_CAPTURE");
                Integer fps;
                // There are three cases. A valid, non-null fps is stored and used. A valid null
                // removes SDK_FRAME_RATE and falls back to the default. An invalid value leaves
                // any stored SDK_FRAME_RATE untouched and also uses the default.
                if (configuration.isFpsValid(setupOptions.getFps())) {
                    Number requestedFps = setupOptions.getFps();
                    if (requestedFps != null) {
                        ((PreferencesStore) configuration.preferences).putInt(requestedFps.intValue(), "SDK_FRAME_RATE");
                    } else {
                        ((PreferencesStore) configuration.preferences).remove("SDK_FRAME_RATE");
                    }
                    fps = setupOptions.getFps();
                } else {
                    fps = null;
                }
                Integer defaultFps = configuration.getDefaultFps();
                // FrameRateSettings holds static state, so this choice applies process-wide.
                // Example: an invalid fps sets useDefaultFrameRate to true and frameRate to
                // getDefaultFps().
                if (fps == null) {
                    FrameRateSettings.useDefaultFrameRate = true;
                    FrameRateSettings.frameRate = defaultFps;
                } else {
                    FrameRateSettings.useDefaultFrameRate = false;
                    FrameRateSettings.frameRate = fps;
                }
                Logger.logLazily(LogAspect.VIDEO_ENCODING, "a", FrameRateLogMessage.INSTANCE);
                // When no rendering mode is requested, NATIVE is used with no option.
                if (setupOptions.getRenderingMode() != null) {
                    configuration.setRenderingMode(setupOptions.getRenderingMode(), setupOptions.getRenderingModeOption());
                } else {
                    configuration.setRenderingMode(RenderingMode.NATIVE, null);
                }
                WebGLRecordingMode webGLRecordingMode = setupOptions.getWebGLRecordingMode();
                if (webGLRecordingMode != null) {
                    // This runs after the rendering mode has been set, so WEBGL_ONLY overrides any
                    // requested mode with NO_RENDERING. Any non-null WebGL mode is also stored by
                    // its enum name.
                    if (webGLRecordingMode == WebGLRecordingMode.WEBGL_ONLY) {
                        configuration.setRenderingMode(RenderingMode.NO_RENDERING, null);
                    }
                    ((PreferencesStore) configuration.preferences).putString(webGLRecordingMode.name(), "WEBGL_RECORDING_MODE");
                }
                ((PreferencesStore) configuration.preferences).putInt(setupOptions.getCrashTrackingMode().ordinal(), "CRASH_TRACKING_MODE");
                String apiKey = setupOptions.getSmartlookAPIKey();
                Checks.checkExpressionNotNull(apiKey, "setupOptions.smartlookAPIKey");
                // The previous key is read before it is overwritten, so a change of key can be
                // detected below.
                String previousSettingKey = configuration.getSettingKey();
                // prefixed keys are stored without their prefix
                if (StringHelpers.startsWith(apiKey, "alfa_", false, 2)) {
                    ((PreferencesStore) configuration.preferences).putString(StringHelpers.replace(apiKey, "alfa_", "", false, 4), "SDK_SETTING_KEY");
                    // Example: "beta_xyz" is stored as "xyz" and selects environment 1, while
                    // "alfa_xyz" selects environment 0. A key with neither prefix is stored whole
                    // and leaves the environment as it was.
                    EnvironmentConfig.Companion.getInstance().setEnvironment(0);
                } else if (StringHelpers.startsWith(apiKey, "beta_", false, 2)) {
                    ((PreferencesStore) configuration.preferences).putString(StringHelpers.replace(apiKey, "beta_", "", false, 4), "SDK_SETTING_KEY");
                    EnvironmentConfig.Companion.getInstance().setEnvironment(1);
                } else {
                    ((PreferencesStore) configuration.preferences).putString(apiKey, "SDK_SETTING_KEY");
                }
                // When the stored key differs from the previous one, the server-provided values
                // are removed and the server settings reset. This keeps values obtained under the
                // old key from carrying over to the new one.
                if (!Checks.areEqual(previousSettingKey, configuration.getSettingKey())) {
                    ((PreferencesStore) configuration.preferences).remove("SERVER_INTERNAL_RENDERING_MODE");
                    ((PreferencesStore) configuration.preferences).remove("LAST_CHECK_FRAMERATE");
                    ((PreferencesStore) configuration.preferences).remove("LAST_CHECK_BITRATE");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_ANALYTICS");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_IS_ALLOWED_RECORDING");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_IS_SENSITIVE");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_MAX_RECORD_DURATION");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_MAX_SESSION_DURATION");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_MOBILE_DATA");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_CAN_SWITCH_RENDERING_MODE");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_STORE_GROUP");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_WRITER_HOST");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_SESSION_TIMEOUT");
                    ((PreferencesStore) configuration.preferences).remove("SERVER_RECORD_NETWORK");
                    configuration.resetServerSettings();
                }
                // Handler registration must come before the SetupEvent post below, so the event
                // can reach the registered handlers.
                SdkLifecycleHandler lifecycle = this.lifecycleHandler;
                Objects.requireNonNull(lifecycle);
                Checks.checkParameterNotNull(setupOptions, "setupOptions");
                HandlerRegistry registry = lifecycle.handlerRegistry;
                // Exactly six handlers are collected. Four of them come from lazy values in
                // ServiceLocator, which are created on first access.
                RegistrableHandler[] handlerArray = new RegistrableHandler[6];
                ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
                handlerArray[0] = serviceLocator.getController();
                handlerArray[1] = (BufferHandler) ((LazyValue) ServiceLocator.bufferLazy).getValue();
                handlerArray[2] = (ApiClient) ((LazyValue) ServiceLocator.apiClientLazy).getValue();
                handlerArray[3] = serviceLocator.getTaskQueue();
                handlerArray[4] = (ViewHandler) ((LazyValue) ServiceLocator.viewLazy).getValue();
                handlerArray[5] = (ReportService) ((LazyValue) ServiceLocator.reportServiceLazy).getValue();
                Iterable handlerList = CollectionHelpers.listOfAll(handlerArray);
                Objects.requireNonNull(registry);
                Checks.checkParameterNotNull(handlerList, "handlers");
                Iterator it = handlerList.iterator();
                while (it.hasNext()) {
                    RegistrableHandler handler = (RegistrableHandler) it.next();
                    Checks.checkParameterNotNull(handler, "handler");
                    // Each handler's getHandler() value is stored in the registry map under its
                    // getKey().
                    registry.handlers.put(handler.getKey(), handler.getHandler());
                }
                // The SetupEvent carrying the options is posted with SessionHandler as the only
                // listed target.
                HandlerRegistry.post(lifecycle.handlerRegistry, CollectionHelpers.listOfOne(SessionHandler.class), null, new SetupEvent(setupOptions), 2);
                ((Application) ContextProvider.INSTANCE.getApplication()).registerActivityLifecycleCallbacks(new LifecycleCallbacks(lifecycle));
                // A non-null activity means setup runs while an activity already exists. Android
                // does not replay earlier lifecycle callbacks to a newly registered listener, so
                // that activity is tracked and attached here by hand.
                Activity activity = setupOptions.getActivity();
                if (activity != null) {
                    Logger lifecycleLogger = Logger.INSTANCE;
                    LogAspect lifecycleAspect = LogAspect.LIFECYCLE;
                    LogSeverity lifecycleSeverity = LogSeverity.DEBUG;
                    if (Logger.checkPolicy(lifecycleAspect, false, lifecycleSeverity).ordinal() == 0) {
                        StringBuilder builder = new StringBuilder();
                        Logger.log(lifecycleAspect, lifecycleSeverity, "SDKLifecycleHandler", ActivityLogText.withActivity(activity, false, 2, LogMessageBuilder.create("setup(): irregular setup called: activity = "), builder, ", [logAspect: ", lifecycleAspect, ']'));
                    }
                    lifecycle.trackActivity(activity);
                    lifecycle.applyActivityInfo(ActivityHelpers.infoOf(activity));
                    // Held weakly so the SDK does not keep the activity alive; startRecording2
                    // reads this reference later.
                    lifecycle.activityReference = new WeakReference<>(activity);
                    HandlerRegistry.post(lifecycle.handlerRegistry, CollectionHelpers.listOfOne(SessionHandler.class), null, new ActivityAttachedEvent(activity), 2);
                    lifecycle.attachActivity(activity);
                }
                // Set only after every earlier step has completed. If any step throws, the flag
                // stays false and setup can be attempted again.
                setupDone = true;
            }
        }
    }

    /**
     * Forwards the rendering mode to the configuration handler after setup; before setup it only
     * logs a warning.
     */
    public final void setRenderingMode2(RenderingMode renderingMode, RenderingModeOption renderingModeOption) {
        if (setupDone) {
            this.configurationHandler.setRenderingMode(renderingMode, renderingModeOption);
            return;
        }
        Logger logger = Logger.INSTANCE;
        LogAspect logAspect = LogAspect.MANDATORY;
        LogSeverity logSeverity = LogSeverity.WARN;
        if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
            Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("setRenderingMode() cannot be called before SDK setup!", ", [logAspect: ", logAspect, ']'));
        }
    }

    /**
     * Replaces the logger's global aspect set, all-aspects flag and minimal severity. This works
     * with or without setup.
     */
    public final void setLoggingAspects(List<LogAspect> aspects, LogSeverity minimalSeverity) {
        Checks.checkParameterNotNull(aspects, "aspects");
        Checks.checkParameterNotNull(minimalSeverity, "minimalSeverity");
        Logger logger = Logger.INSTANCE;
        Checks.checkParameterNotNull(aspects, "$this$distinct");
        // Converts the aspects to a mutable set, which removes duplicates. Example:
        // [VIDEO_ENCODING, VIDEO_ENCODING] becomes {VIDEO_ENCODING}, and then {VIDEO_ENCODING,
        // MANDATORY} after MANDATORY is added below.
        Set aspectSet = IterableHelpers.toMutableSet(IterableHelpers.toList(IterableHelpers.toMutableSet(aspects)));
        Checks.checkParameterNotNull(aspectSet, "aspects");
        Checks.checkParameterNotNull(minimalSeverity, "minimalSeverity");
        boolean containsAll = false;
        if (!aspectSet.isEmpty()) {
            Iterator it = aspectSet.iterator();
            while (it.hasNext()) {
                // Aspects are matched by code, so any aspect whose code equals ALL's code turns on
                // allAspects.
                if (((LogAspect) it.next()).getCode() == LogAspect.ALL.getCode()) {
                    containsAll = true;
                    break;
                }
            }
        }
        Logger.allAspects = containsAll;
        // MANDATORY is added to every set, so it is always among the configured aspects, including
        // when the input list is empty.
        aspectSet.add(LogAspect.MANDATORY);
        Logger.aspects = aspectSet;
        Logger.minimalSeverity = minimalSeverity;
    }

    public final void setRenderingModeByName(String renderingMode, String renderingModeOption) {
        Checks.checkParameterNotNull(renderingMode, "renderingMode");
        if (setupDone) {
            // When renderingModeOption is null, null is passed as the option.
            this.configurationHandler.setRenderingMode(RenderingMode.a_2.a(RenderingMode.Companion, renderingMode, null, 2, null), renderingModeOption != null ? RenderingModeOption.a_2.a(RenderingModeOption.Companion, renderingModeOption, null, 2, null) : null);
            return;
        }
        Logger logger = Logger.INSTANCE;
        LogAspect logAspect = LogAspect.MANDATORY;
        LogSeverity logSeverity = LogSeverity.WARN;
        if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
            Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("setRenderingMode() cannot be called before SDK setup!", ", [logAspect: ", logAspect, ']'));
        }
    }

    /**
     * Returns null before setup. After setup it asks the session handler for the current session's
     * dashboard URL, with or without a timestamp.
     */
    public final String getDashboardSessionUrl2(boolean withTimestamp) {
        String url;
        if (setupDone) {
            url = SessionHandler.getDashboardSessionUrl(this.sessionHandler, null, withTimestamp, 1);
        } else {
            Logger logger = Logger.INSTANCE;
            LogAspect logAspect = LogAspect.MANDATORY;
            LogSeverity logSeverity = LogSeverity.WARN;
            if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
                Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("getDashboardSessionUrl() cannot be called before SDK setup!", ", [logAspect: ", logAspect, ']'));
            }
            url = null;
        }
        return url;
    }

    public final void trackNavigationEvent2(String name, ViewType viewType, ViewState viewState) {
        Checks.checkParameterNotNull(name, "name");
        Checks.checkParameterNotNull(viewType, "viewType");
        Checks.checkParameterNotNull(viewState, "viewState");
        if (setupDone) {
            // The final true is passed on unchanged to the session event handler.
            this.sessionEventHandler.trackNavigationEvent(name, viewType, viewState, true);
            return;
        }
        Logger logger = Logger.INSTANCE;
        LogAspect logAspect = LogAspect.MANDATORY;
        LogSeverity logSeverity = LogSeverity.WARN;
        if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
            Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("trackNavigationEvent() cannot be called before SDK setup!", ", [logAspect: ", logAspect, ']'));
        }
    }

    /**
     * Only name and viewState are null-checked; viewType is passed to its conversion exactly as
     * given.
     */
    public final void trackBridgeNavigationEvent2(String name, String viewType, String viewState) {
        Checks.checkParameterNotNull(name, "name");
        Checks.checkParameterNotNull(viewState, "viewState");
        if (setupDone) {
            this.sessionEventHandler.trackNavigationEvent(name, ViewType.a_2.a(ViewType.Companion, viewType, null, 2, null), ViewState.a_2.a(ViewState.Companion, viewState, null, 2, null), true);
            return;
        }
        Logger logger = Logger.INSTANCE;
        LogAspect logAspect = LogAspect.MANDATORY;
        LogSeverity logSeverity = LogSeverity.WARN;
        if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
            Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("trackBridgeNavigationEvent() cannot be called before SDK setup!", ", [logAspect: ", logAspect, ']'));
        }
    }

    /**
     * Returns null before setup. After setup it builds the URL from the visitor id held by the
     * session handler's visitorHandler.
     */
    public final String getDashboardVisitorUrl2() {
        String url;
        if (setupDone) {
            SessionHandler handler = this.sessionHandler;
            url = handler.getDashboardVisitorUrl(handler.visitorHandler.getVisitorId());
        } else {
            Logger logger = Logger.INSTANCE;
            LogAspect logAspect = LogAspect.MANDATORY;
            LogSeverity logSeverity = LogSeverity.WARN;
            if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
                Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("getDashboardVisitorUrl() cannot be called before SDK setup!", ", [logAspect: ", logAspect, ']'));
            }
            url = null;
        }
        return url;
    }

    /**
     * Replaces the event tracking modes after setup. Unlike setup2, this does not substitute
     * FULL_TRACKING for an empty list.
     */
    public final void setEventTrackingModes(List<? extends EventTrackingMode> eventTrackingModes) {
        Checks.checkParameterNotNull(eventTrackingModes, "eventTrackingMode");
        if (setupDone) {
            this.configurationHandler.setEventTrackingModes(eventTrackingModes);
            return;
        }
        Logger logger = Logger.INSTANCE;
        LogAspect logAspect = LogAspect.MANDATORY;
        LogSeverity logSeverity = LogSeverity.WARN;
        if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
            Logger.log(logAspect, logSeverity, "Smartlook", LogText.withAspect("setEventTrackingMode() cannot be called before SDK setup!", ", [logAspect: ", logAspect, ']'));
        }
    }

    /**
     * Resumes recording after setup; before setup it only logs a warning.
     */
    public final void startRecording2() {
        if (setupDone) {
            SdkLifecycleHandler lifecycle = this.lifecycleHandler;
            Objects.requireNonNull(lifecycle);
            Logger logger = Logger.INSTANCE;
            LogAspect logAspect = LogAspect.LIFECYCLE;
            LogSeverity logSeverity = LogSeverity.DEBUG;
            if (Logger.checkPolicy(logAspect, false, logSeverity).ordinal() == 0) {
                Logger.log(logAspect, logSeverity, "SDKLifecycleHandler", LogText.withAspect("startRecording() called", ", [logAspect: ", logAspect, ']'));
            }
            // The activity may already have been collected; its info is refreshed only when the
            // reference and the activity are both still present.
            WeakReference<Activity> weakReference = lifecycle.activityReference;
            if (weakReference != null) {
                Activity activity = weakReference.get();
                if (activity != null) {
                    lifecycle.applyActivityInfo(ActivityHelpers.infoOf(activity));
                }
            }
            // The flag is set before StartRecordingEvent is posted, so recordingEnabled is already
            // true when the event is handled.
            lifecycle.recordingEnabled.set(true);
            HandlerRegistry.post(lifecycle.handlerRegistry, CollectionHelpers.listOfOne(SessionHandler.class), null, StartRecordingEvent.INSTANCE, 2);
            return;
        }
        Logger warnLogger = Logger.INSTANCE;
        LogAspect warnAspect = LogAspect.MANDATORY;
        LogSeverity warnSeverity = LogSeverity.WARN;
        if (Logger.checkPolicy(warnAspect, false, warnSeverity).ordinal() == 0) {
            Logger.log(warnAspect, warnSeverity, "Smartlook", LogText.withAspect("startRecording() cannot be called before SDK setup!", ", [logAspect: ", warnAspect, ']'));
        }
    }
}
