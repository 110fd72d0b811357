/*
 * Installs a TrackingWindowCallback on one window, wrapping whatever callback the window already
 * has. installCallback returns 0 when it wraps and 1 when the current callback is already a
 * TrackingWindowCallback, so repeated calls never stack a second wrapper.
 */
package app.window;

import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

import hook.WindowHook;

import checks.HeaderRecord;

public final class WindowCallbackInstaller extends WindowHook {
    public final Window window;
    public final View view;

    public WindowCallbackInstaller(Window window, View view) {
        HeaderRecord.checkNotNullParameter(window, "window");
        this.window = window;
        this.view = view;
    }

    @Override
    public int installCallback(ActionObserver actionObserver, EventObserver eventObserver, HookListener hookListener) {
        Window.Callback callback = window.getCallback();
        // For example, a first call wraps the existing callback and returns 0. A second call finds
        // the tracker in place and returns 1 without replacing it.
        if (!(callback instanceof TrackingWindowCallback)) {
            Window window = this.window;
            HeaderRecord.checkNotNullExpressionValue(callback, "localCallback");
            Window trackedWindow = this.window;
            WeakReference<Window> windowReference = new WeakReference<>(trackedWindow);
            // The view is optional; with no view, the tracker state gets a null reference rather
            // than a reference to null.
            WeakReference<View> viewReference = null;
            if (view != null) {
                View trackedView = this.view;
                viewReference = new WeakReference<>(trackedView);
            }
            window.setCallback(new TrackingWindowCallback(callback, actionObserver, eventObserver, hookListener, windowReference, viewReference));
        } else {
            return 1;
        }
        return 0;
    }
}
