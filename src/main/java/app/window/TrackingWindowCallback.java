/*
 * Wraps a window's callback so that each touch event goes to a TouchTracker before being
 * forwarded, and clears tracking state when the window detaches. The tracker is built from the
 * gesture and event observers plus a weak view reference. The window is also held weakly, so the
 * callback does not keep it reachable. On detach, the frame metrics listener stored for the window
 * is taken out of the shared FrameMetricsHolder map and unregistered.
 */
package app.window;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import handlers.HookCallback;

import touch.TouchTracker;
import touch.TouchTrackerState;

import hook.WindowHook;

import metrics.FrameMetricsHolder;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.WeakHashMap;

import checks.HeaderRecord;

public final class TrackingWindowCallback extends WindowCallbackWrapper {
    public final WindowHook.HookListener listener;
    public final WeakReference<Window> windowRef;
    public final TouchTracker touchTracker;

    public TrackingWindowCallback(Window.Callback callback, WindowHook.ActionObserver onEndGesture, WindowHook.EventObserver eventObserver, WindowHook.HookListener hookListener, WeakReference<Window> windowReference, WeakReference<View> viewReference) {
        super(callback);
        this.listener = hookListener;
        this.windowRef = windowReference;
        TouchTrackerState touchTrackerState = new TouchTrackerState(viewReference, onEndGesture, eventObserver);
        this.touchTracker = new TouchTracker(touchTrackerState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        HeaderRecord.checkNotNullParameter(event, "event");
        try {
            // Tracking errors are swallowed so that the event still reaches the wrapped callback;
            // a throwing tracker cannot block input.
            touchTracker.track(event);
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        Window window = windowRef.get();
        if (window != null) {
            Objects.requireNonNull(listener);
            HeaderRecord.checkNotNullParameter(window, "window");
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // The tracker is released before the window lookup, so this happens even when the weak
        // reference has already been cleared.
        touchTracker.release();
        Window window = windowRef.get();
        if (window != null) {
            Objects.requireNonNull((HookCallback) this.listener);
            HeaderRecord.checkNotNullParameter(window, "window");
            HeaderRecord.checkNotNullParameter(window, "window");
            // Unregister the frame metrics listener kept for this window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The shared map is read on each detach and may be null, in which case nothing is
                // unregistered.
                WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> listeners = FrameMetricsHolder.frameMetricsListeners;
                if (listeners != null) {
                    // remove() fetches the entry and drops it in one step, so the map no longer
                    // holds this window even if unregistering below throws.
                    Window.OnFrameMetricsAvailableListener frameListener = listeners.remove(window);
                    if (frameListener != null) {
                        try {
                            window.removeOnFrameMetricsAvailableListener(frameListener);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        super.onDetachedFromWindow();
    }
}
