/*
 * Runs one of several unrelated jobs, chosen by an integer tag that each constructor fixes while
 * storing its argument as target. The run method switches on the tag and casts target back to the
 * type that tag implies, so tag and target type always travel together. Tags 0 to 2 report the
 * shared serviceDisconnected result to billing listeners. The other tags handle a request timeout,
 * moving to the background, asset pack cleanup and inventory, saving a preference list and
 * releasing a counted reference. No constructor sets tag 6, so the default branch is reached only
 * with tag 17.
 */
package app.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talvovio.ipcamerarecorder.BillingHelper.SkuDetailsCallback;
import com.talvovio.ipcamerarecorder.AcknowledgePurchaseCallback;

import camera.StatusListenerImpl;
import camera.StatusListener;
import camera.CameraListAdapter;

import measurement.SessionManager;
import measurement.BackgroundTask;
import measurement.EngagementTracker;
import measurement.ScreenInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executor;

import packs.DefaultListener;
import packs.InstalledPacksTask;
import packs.EventListItem;

/**
 * Runnable whose work is selected by {@code taskType}, which each constructor sets for its target type.
 */
public final class TaskRunner implements Runnable {

    /**
     * Set once by the chosen constructor and never changed; it selects both the branch in run and
     * the type target is cast to.
     */
    public final int taskType;
    /**
     * Its runtime type must match taskType, since run casts it without checking and a mismatch
     * would throw ClassCastException.
     */
    public final Object target;

    public TaskRunner(ServiceConnectionHandler aObject) {
        this.taskType = 0;
        this.target = aObject;
    }

    public TaskRunner(ArchiveBrowserListener aObject) {
        this.taskType = 1;
        this.target = aObject;
    }

    public TaskRunner(PurchaseResponseListener aObject) {
        this.taskType = 2;
        this.target = aObject;
    }

    public TaskRunner(jobs.ScheduledJob sink) {
        this.taskType = 3;
        target = sink;
    }

    public TaskRunner(rpc.PendingRequest result) {
        this.taskType = 4;
        target = result;
    }

    public TaskRunner(com.google.android.gms.common.api.internal.g_2 aObject) {
        this.taskType = 5;
        this.target = aObject;
    }

    public TaskRunner(actions.PendingAction mExecutor3) {
        this.taskType = 9;
        this.target = mExecutor3;
    }

    public TaskRunner(com.google.android.gms.tasks.e_2 targetEventId) {
        this.taskType = 10;
        this.target = targetEventId;
    }

    public TaskRunner(com.google.android.play.core.assetpacks.c_2 storage) {
        this.taskType = 11;
        this.target = storage;
    }

    public TaskRunner(InstalledPacksTask target) {
        this.taskType = 12;
        this.target = target;
    }

    public TaskRunner(intents.IntentHandler.PendingIntentWork alert) {
        this.taskType = 13;
        target = alert;
    }

    public TaskRunner(com.google.firebase.installations.a_2 aTarget) {
        this.taskType = 14;
        target = aTarget;
    }

    public TaskRunner(FirebaseMessaging.a_2 aTarget) {
        this.taskType = 15;
        this.target = aTarget;
    }

    public TaskRunner(prefs.SharedPrefsQueue queue) {
        this.taskType = 16;
        this.target = queue;
    }

    public TaskRunner(models.SharedModel scheduledFuture) {
        this.taskType = 17;
        target = scheduledFuture;
    }

    /**
     * Sets tag 8 even though it is declared after tag 17; only the tag value matters, not the
     * order of the constructors.
     */
    public TaskRunner(BackgroundTask targetService) {
        this.taskType = 8;
        this.target = targetService;
    }

    public TaskRunner(CameraListAdapter adapter) {
        this.taskType = 7;
        target = adapter;
    }

    @Override
    public void run() {
        // Each case returns at its end, so no branch falls through into the next.
        switch (this.taskType) {
            case 0: {
                ServiceConnectionHandler aVar = (ServiceConnectionHandler) this.target;
                // Sets the client's field a to 0 and nulls f, the field BillingTask calls billing
                // requests on, before any listener is notified.
                aVar.client.a = 0;
                aVar.client.f = null;
                BillingResult v1 = EventDetector.serviceDisconnected;
                // Posts the notifier through the static b_2.c, the same path BillingTask uses to
                // deliver its responses.
                com.android.billingclient.api.b_2.c(aVar.client, new ListenerNotifier(aVar, v1));
                return;
            }
            case 1: {
                ArchiveBrowserListener aVar = (ArchiveBrowserListener) this.target;
                // Reports serviceDisconnected with a null list instead of an empty one, so the
                // callback must accept null; the target must also implement SkuDetailsCallback.
                BillingResult v1 = EventDetector.serviceDisconnected;
                ((SkuDetailsCallback) aVar).onSkuDetailsResult(v1, null);
                return;
            }
            case 2: {
                PurchaseResponseListener aVar = (PurchaseResponseListener) this.target;
                // The target must also implement AcknowledgePurchaseCallback, which receives only
                // the result and no data.
                BillingResult v1 = EventDetector.serviceDisconnected;
                // Invoke the listener callback
                ((AcknowledgePurchaseCallback) aVar).onAcknowledged(v1);
                return;
            }
            case 3: {
                jobs.ScheduledJob job = (jobs.ScheduledJob) this.target;
                // Adds a SharedCallback that wraps this same job as a listener on the job's own
                // task.
                job.task.addListener(new callbacks.SharedCallback(job));
                return;
            }
            case 4: {
                rpc.PendingRequest aTarget = (rpc.PendingRequest) this.target;
                int ignored = com.google.android.gms.cloudmessaging.b_2.h;
                // The warning is logged only when fail reports true for this TIMEOUT exception.
                if (aTarget.fail(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                }
                return;
            }
            case 5:
                ((com.google.android.gms.common.api.internal.g_2) this.target).a();
                return;
            case 7: {
                StatusListener listener = ((CameraListAdapter) this.target).statusListener;
                // Sends status code 4 to the adapter's listener, which must be a
                // StatusListenerImpl for the cast to succeed.
                status.StatusCode disconnectLog = new status.StatusCode(4);
                ((StatusListenerImpl) listener).onStatus(disconnectLog);
                return;
            }
            case 8: {
                BackgroundTask task = (BackgroundTask) this.target;
                base.ComponentHolder holder = task.holder;
                // timestamp becomes the time of the logged _ab event, while elapsedTime is used
                // only for the engagement arithmetic and the session update.
                long timestamp = task.timestamp;
                long elapsedTime = task.elapsedTime;
                ((SessionManager) holder.component).checkThread();
                ((SessionManager) holder.component).getLogger().debug.log("Application going to the background");
                // The background flag preference is written only when the BACKGROUND_FLAG feature
                // is enabled; otherwise it keeps its earlier value.
                if (((SessionManager) holder.component).app.config.isEnabled(measurement.FeatureFlags.BACKGROUND_FLAG)) {
                    ((SessionManager) holder.component).getPreferences().backgroundFlag.set(true);
                }

                // Event parameters; the bundle stays empty when engagement is disabled, and the
                // _ab event is still logged with it.
                Bundle bundle = new Bundle();
                if (!((SessionManager) holder.component).app.config.isEngagementDisabled()) {
                    ((SessionManager) holder.component).engagement.timer.cancel();
                    boolean engagementLogged = false;
                    if (((SessionManager) holder.component).app.config.isEnabled(measurement.FeatureFlags.ENGAGEMENT_TIME)) {
                        EngagementTracker tracker = ((SessionManager) holder.component).engagement;
                        // Worked example: with lastTime 10000 and elapsedTime 25000, _et is 15000
                        // and lastTime moves to 25000, so the next measurement starts from this
                        // point.
                        long engagementTime = elapsedTime - tracker.lastTime;
                        tracker.lastTime = elapsedTime;
                        bundle.putLong("_et", engagementTime);
                        // Adds the current screen's details to the same bundle after _et.
                        ScreenInfo.addToBundle(((SessionManager) holder.component).getScreenTracker().getCurrentScreen(true), bundle, true);
                        // Tells updateSession whether _et went into the bundle; this stays false
                        // when the ENGAGEMENT_TIME feature is off.
                        engagementLogged = true;
                    }

                    ((SessionManager) holder.component).updateSession(false, engagementLogged, elapsedTime);
                }

                ((SessionManager) holder.component).getEventLogger().logEvent("auto", "_ab", timestamp, bundle);
                return;
            }
            case 9:
                ((actions.PendingAction) this.target).execute();
                return;
            case 10:
                // The lock on d covers both the null check of e and the call on it, so both see
                // the same value of e.
                synchronized (((com.google.android.gms.tasks.e_2) this.target).d) {
                    com.google.android.gms.tasks.e_2 apiTask = (com.google.android.gms.tasks.e_2) this.target;
                    if (apiTask.e != null) {
                        apiTask.e.d();
                    }
                }
                return;
            case 11: {
                com.google.android.play.core.assetpacks.c_2 storage = (com.google.android.play.core.assetpacks.c_2) this.target;
                // Walks each directory returned by storage.h().
                for (File file : (ArrayList<File>) storage.h()) {
                    // File.listFiles returns null for a path that is not a directory or cannot be
                    // read, so such entries are skipped entirely.
                    if (file.listFiles() != null) {
                        com.google.android.play.core.assetpacks.c_2.i(file);
                        // When this value differs from storage.b.a(), a marker file is created
                        // below.
                        long sizeRequirementMB = com.google.android.play.core.assetpacks.c_2.d(file, false);
                        // Writes a staleness marker when the stored version differs from the current one
                        if (storage.b.a() != sizeRequirementMB) {
                            File file2 = new File(new File(file, String.valueOf(sizeRequirementMB)), "stale.tmp");
                            try {
                                file2.createNewFile();
                            } catch (IOException iOException) {
                                com.google.android.play.core.assetpacks.c_2.c.c("Could not write staleness marker.");
                            }
                        }
                        // Lists the directory a second time, after the marker step, and passes
                        // each child entry to i.
                        File[] fileArray = file.listFiles();
                        for (File file3 : fileArray) {
                            com.google.android.play.core.assetpacks.c_2.i(file3);
                        }
                    }
                }
                return;
            }
            case 12: {
                InstalledPacksTask packsTask = (InstalledPacksTask) this.target;
                EventListItem packService = packsTask.serviceProvider.get();
                com.google.android.play.core.assetpacks.c_2 storage = packsTask.storage;
                HashMap<String, Long> versions = new HashMap<>();
                HashMap locations = new HashMap<>();
                // The catch sits outside the loop, so an IOException from getCanonicalPath stops
                // the scan, while locations found before it are kept and still reported.
                try {
                    for (File file : (ArrayList<File>) storage.h()) {
                        String packPath = storage.u(file.getName());
                        packs.PackLocation location;
                        if (packPath != null) {
                            // A pack counts only when u returns a path for its name and that path
                            // has an assets subdirectory.
                            File assetsDir = new File(packPath, "assets");
                            if (assetsDir.isDirectory()) {
                                String canonicalPath = assetsDir.getCanonicalPath();
                                // Stores the raw pack path together with the canonical path of its
                                // assets directory.
                                location = new packs.PackLocation(0, packPath, canonicalPath);
                            } else {
                                com.google.android.play.core.assetpacks.c_2.c.c("Failed to find assets directory: %s",
                                        assetsDir);
                                location = null;
                            }
                        } else {
                            location = null;
                        }
                        if (location != null) {
                            locations.put(file.getName(), location);
                        }
                    }
                } catch (IOException error) {
                    com.google.android.play.core.assetpacks.c_2.c.c("Could not process directory while scanning installed packs: %s",
                            error);
                }
                // Versions are collected only for names that got a location, using storage.l for
                // each, so packs without assets are left out of the report.
                for (String name : (Set<String>) locations.keySet()) {
                    versions.put(name, storage.l(name));
                }
                // Reports the versions map to the pack service, which returns a task whose
                // listener queue is filled below.
                playtasks.PlayTask task = packService.notifyInstalledPacks(versions);
                Executor executor = packsTask.executorProvider.get();
                // Each listener gets its own executor from a separate provider get call, and
                // notifyListeners runs after each add.
                callbacks.SharedCallback callback = new callbacks.SharedCallback(packsTask.storage);
                task.listenerQueue.add(new playtasks.ExecutorListener<>(executor, callback));
                task.notifyListeners();
                Executor executor1 = packsTask.executorProvider.get();
                DefaultListener listener = DefaultListener.INSTANCE;
                // DefaultListener.INSTANCE is queued second, after the SharedCallback that wraps
                // storage.
                task.listenerQueue.add(new playtasks.ExecutorListener<>(executor1, listener));
                task.notifyListeners();
                return;
            }
            case 13: {
                intents.IntentHandler.PendingIntentWork work = (intents.IntentHandler.PendingIntentWork) this.target;
                String action = work.intent.getAction();
                // String.valueOf turns a null action into "null", so the length is 4 in that case.
                // The fixed texts are 41 and 20 characters long, so 61 sizes the builder exactly.
                int length = String.valueOf(action).length();
                Log.w("FirebaseInstanceId",
                        new StringBuilder(length + 61).append("Service took too long to process intent: ")
                        .append(action).append(" App may get closed.").toString());
                // Finishes the work only after the warning has been logged.
                work.finish();
                return;
            }
            case 14: {
                com.google.firebase.installations.a_2 installations = (com.google.firebase.installations.a_2) this.target;
                Object ignored = com.google.firebase.installations.a_2.m;
                installations.c(false);
                return;
            }
            case 15:
                ((FirebaseMessaging.a_2) this.target).this$0.b.k();
                return;
            case 16: {
                prefs.SharedPrefsQueue aTaskType = (prefs.SharedPrefsQueue) this.target;
                // Need to prevent modifying
                synchronized (aTaskType.items) {
                    SharedPreferences.Editor editor = aTaskType.preferences.edit();
                    String str = aTaskType.key;
                    StringBuilder sb = new StringBuilder();

                    for (String i : aTaskType.items) {
                        // Each item is followed by the separator, including the last: items a and
                        // b with separator "," give "a,b,", and an empty list stores an empty
                        // string.
                        sb.append(i).append(aTaskType.separator);
                    }

                    // commit writes synchronously on this thread, and its boolean result is not
                    // used.
                    editor.putString(str, sb.toString()).commit();
                }
                return;
            }
            default: {
                models.SharedModel model = (models.SharedModel) this.target;
                // Each run releases one reference; from a count of 2, the first run leaves 1 and
                // the second reaches 0.
                int decrementAndGet = model.refCount.decrementAndGet();
                // Passes whether the count stayed at zero or above to h_2.j.
                com.google.android.gms.common.internal.h_2.j(decrementAndGet >= 0);
                // Only the run that brings the count to exactly 0 tears the model down.
                if (decrementAndGet == 0) {
                    // The teardown needs the model to be a barcode scanner a_2; any other
                    // SharedModel that reaches zero would fail this cast.
                    com.google.mlkit.vision.barcode.internal.a_2 scanner = (com.google.mlkit.vision.barcode.internal.a_2) model;
                    synchronized (scanner) {
                        scanner.e.b();
                        // Static k is set while holding this instance's lock, so the lock orders
                        // it only against other code that locks the same scanner.
                        com.google.mlkit.vision.barcode.internal.a_2.k = true;
                    }
                    // active is cleared after the scanner lock is released, and only on the run
                    // that reaches zero.
                    model.active.set(false);
                }
                return;
            }
        }
    }
}
