/*
 * Finds every root view in the process's window manager and tries to install event hooks on each
 * one's window. Root views are read by reflection, and the activity's own decor view is taken out.
 * Each remaining view is paired with the Window or PopupWindow found behind it. On API 24 and
 * later, a frame-metrics listener is attached to each plain Window that lacks one. The activity's
 * root view is then put back at the front of the list, hooks are installed in that order, and each
 * outcome is logged.
 */
package app.window

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.PopupWindow
import com.smartlook.sdk.smartlook.util.logging.annotation.LogAspect
import com.smartlook.sdk.smartlook.util.logging.annotation.LogSeverity
import framemetrics.FrameMetricsHolder
import framemetrics.FrameMetricsListener
import hooks.WindowHook
import logging.LogPolicy
import logging.ViewDescriber
import model.ViewWindowPair
import popup.PopupEventWrapper
import reflection.ReflectionHelper
import reflection.RootViewsHelper
import text.MessageFormatter

/**
 * Holds the detector whose callbacks are handed to every hook, and the activity whose window
 * manager and window are inspected.
 */
class RegisterWindowCallbacksTask(@JvmField val detector: EventDetector, @JvmField val activity: Activity) : Runnable {

    override fun run() {
        // Root views are read through the WindowManager's internal mGlobal.mRoots
        val rootViews: MutableList<View> = try {
            val globalWindowManager = ReflectionHelper.getFieldValue("mGlobal", activity.windowManager)
            if (globalWindowManager != null) {
                val mRoots = ReflectionHelper.getFieldValue("mRoots", globalWindowManager) as ArrayList<*>?
                mRoots?.mapTo(ArrayList<Any>()) { it as Any }?.toTypedArray()?.let { RootViewsHelper.toRootViews(it) }
                        ?: ArrayList()
            } else ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
        val decorView: View = activity.window.peekDecorView()
        // The decor view is removed here because the activity's root view is added at index 0
        // later, so it is not hooked twice.
        rootViews.firstOrNull { decorView == it }?.let { rootViews.remove(it) }

        val viewWindowPairs = rootViews.map { view ->
            val pos = listOf(null, "com.android.internal.policy.PhoneWindow\$DecorView", "com.android.internal.policy.impl.PhoneWindow\$DecorView")
            val pack = listOf("mWindow", "this\$0", "this\$0")

            val associatedWindow: Any? = ReflectionHelper.findFieldValue(view, pos, pack, Window::class.java)
                    ?: ReflectionHelper.findFieldValue(
                            view,
                            listOf("android.widget.PopupWindow\$PopupDecorView", "android.widget.PopupWindow\$PopupViewContainer"),
                            listOf("this\$0", "this\$0"),
                            PopupWindow::class.java
                    )
            // A view with neither kind of window keeps a null window and is reported later as
            // unsupported.
            ViewWindowPair(view, associatedWindow)
        }

        // The result must really be a mutable ArrayList, because the activity entry is inserted
        // into it below.
        val uniqueViewWindowPairs = zb.k_2.x(viewWindowPairs) as ArrayList<ViewWindowPair>

        // The mapped list is used only for the side effect of attaching listeners.
        uniqueViewWindowPairs
                .map { it.window }
                .apply {
                    // Frame metrics listeners exist only from API 24 (N).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mapNotNull { it as? Window }
                                .filter { FrameMetricsHolder.listeners?.get(it) == null }
                                .forEach { window ->
                                    val listener = FrameMetricsListener
                                    // The attach time is stored even if adding the listener then
                                    // fails.
                                    FrameMetricsHolder.attachTimes?.put(window, System.currentTimeMillis())
                                    try {
                                        // The main-looper handler delivers the metrics callbacks
                                        // on the main thread.
                                        window.addOnFrameMetricsAvailableListener(listener, Handler(Looper.getMainLooper()))
                                        // The window is marked as having a listener only after
                                        // adding it succeeded.
                                        FrameMetricsHolder.listeners?.put(window, listener)
                                    } catch (e: Exception) {
                                        // ignored, the window is left without frame metrics
                                    }
                                }
                    }
                }

        // apply changes the same list in place, so both names refer to one list.
        val viewWindowPairsWithActivityEntry = uniqueViewWindowPairs.apply {
            add(0, ViewWindowPair(RootViewsHelper.getRootView(activity), activity.window))
        }
        viewWindowPairsWithActivityEntry.map {
            // A Window gets a callback installer and a PopupWindow gets a popup wrapper; anything
            // else gets no hook.
            val windowHook: WindowHook? = when (val window = it.window) {
                is Window -> WindowCallbackInstaller(window, it.view)
                is PopupWindow -> PopupEventWrapper(window, it.view)
                else -> null
            }
            // map keeps the order, so an index in forEachIndexed points back to the same pair in
            // the list.
            windowHook
        }.forEachIndexed { index, windowHook ->
            // 3 marks a view whose window is not supported
            val result = windowHook?.installEventHooks(KeyEventCallback(detector), GestureCallback(detector), DefaultCallback())
                    ?: 3
            val aspect = LogAspect.AUTOMATIC_EVENT_DETECTION
            // Result 1 (already registered) is logged at VERBOSE; all other results use DEBUG.
            val severity = if (result == 1) LogSeverity.VERBOSE else LogSeverity.DEBUG
            // ordinal 0 means the message may be logged
            if (LogPolicy.checkLoggable(aspect, true, severity).ordinal == 0) {
                Logger.log(
                        StringBuilder()
                                .append(
                                        MessageFormatter.concat("registerEventCallbacks() registering window event callbacks ", "rootView = ")
                                                .append(ViewDescriber.describe(viewWindowPairsWithActivityEntry[index].view))
                                                .append(", ")
                                                .append("state = ")
                                                .append(
                                                        when (result) {
                                                            // Codes 0 to 3 match the installer results and the
                                                            // fallback of 3 above.
                                                            0 -> "REGISTERED SUCCESSFULLY"
                                                            1 -> "ALREADY REGISTERED"
                                                            2 -> "REGISTER FAILED"
                                                            3 -> "UNSUPPORTED VIEW"
                                                            else -> "UNUSPORTED_VIEW"
                                                        }
                                                )
                                                .toString()
                                )
                                .append(", [logAspect: ")
                                .append(aspect),
                        ']', aspect, severity, "AutomaticEventDetectionHandler"
                )
            }
        }
    }
}
