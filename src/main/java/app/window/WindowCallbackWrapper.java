/*
 * Forwards the Window.Callback methods it overrides to a wrapped callback, so a subclass can
 * override only the hooks it needs and pass the rest through with super. Most overrides first
 * null-check their object arguments through HeaderRecord, then pack the delegation into a
 * Function0 that callWithRetry or runWithRetry invokes. When the wrapped callback is null, each
 * forwarding method does nothing and returns false or null. The two overloads that exist from API
 * level M also check the running SDK level before delegating.
 */
package app.window;

import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import checks.HeaderRecord;

import runtime.Unit;

import functions.Function0;

/**
 * A wrapper for {@link Window.Callback} that forwards all calls to the wrapped callback.
 */
public abstract class WindowCallbackWrapper implements Window.Callback {
    /**
     * This is the callback that was on the window before wrapping; it may be null, and each
     * forwarding block checks for that. Because it is final, the delegate cannot be swapped after
     * construction.
     */
    public final Window.Callback wrapped;

    /**
     * Creates a new wrapper around the provided [Window.Callback].
     *
     * @param wrapped The original [Window.Callback] to delegate calls to.
     */
    public WindowCallbackWrapper(Window.Callback wrapped) {
        this.wrapped = wrapped;
    }

    // Helper method for calls to the wrapped callback; an exception it throws reaches the caller.
    public final <T> T callWithRetry(Function0<? extends T> block, T defaultValue) {
        // The block's result is returned unchanged. For the Boolean blocks below, it is never
        // null, because each block yields either a literal false or the delegate's boolean, so the
        // unboxing in the callers cannot throw.
        return block.invoke();
    }

    // Same as callWithRetry, for calls without a result.
    public final void runWithRetry(Function0<Unit> function0) {
        // The Unit result is discarded; void hooks only need the side effect of the block.
        function0.invoke();
    }

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        // event is final so the anonymous Function0 can capture it; the null check runs before the
        // block, so a null event fails before the delegate is touched.
        HeaderRecord.checkNotNullParameter(event, "event");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                // wrapped is read inside the block at call time. A null delegate yields false,
                // reporting the event as not consumed.
                return callback != null ? callback.dispatchGenericMotionEvent(event) : false;
            }
        }, false);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        HeaderRecord.checkNotNullParameter(event, "event");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                // Uses the same pattern as the motion dispatchers: with no delegate, a key event
                // is reported as unhandled with false.
                return callback != null ? callback.dispatchKeyEvent(event) : false;
            }
        }, false);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
        HeaderRecord.checkNotNullParameter(event, "event");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.dispatchKeyShortcutEvent(event) : false;
            }
        }, false);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        HeaderRecord.checkNotNullParameter(event, "event");
        // Accessibility population follows the same rule; false means no text was added for the
        // event.
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.dispatchPopulateAccessibilityEvent(event) : false;
            }
        }, false);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        HeaderRecord.checkNotNullParameter(event, "event");
        // TrackingWindowCallback calls this through super after tracking, so the wrapped callback
        // receives the same MotionEvent instance the tracker saw.
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.dispatchTouchEvent(event) : false;
            }
        }, false);
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
        HeaderRecord.checkNotNullParameter(event, "event");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.dispatchTrackballEvent(event) : false;
            }
        }, false);
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
        HeaderRecord.checkNotNullParameter(mode, "mode");
        // Void hooks go through runWithRetry; with no delegate, they simply return Unit and
        // nothing happens.
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onActionModeFinished(mode);
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onActionModeStarted(final ActionMode mode) {
        HeaderRecord.checkNotNullParameter(mode, "mode");
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onActionModeStarted(mode);
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        // There are no arguments to check here. TrackingWindowCallback does its own window lookup
        // first and then reaches this through super.
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onAttachedToWindow();
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onContentChanged() {
        // Content changes are passed straight through; this wrapper keeps no state of its own that
        // would need updating.
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onContentChanged();
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean onCreatePanelMenu(final int featureId, final Menu menu) {
        // Only menu is checked; featureId is a primitive and is captured as is.
        HeaderRecord.checkNotNullParameter(menu, "menu");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.onCreatePanelMenu(featureId, menu) : false;
            }
        }, false);
    }

    @Override
    public View onCreatePanelView(final int featureId) {
        // With no delegate, this returns null, meaning no custom panel view is supplied for
        // featureId.
        return callWithRetry(new Function0<View>() {
            @Override
            public View invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.onCreatePanelView(featureId) : null;
            }
        }, null);
    }

    @Override
    public void onDetachedFromWindow() {
        // TrackingWindowCallback calls this last, after releasing its tracker and frame listener,
        // so the wrapped callback is told of the detach only after that cleanup.
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onDetachedFromWindow();
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        // A null delegate yields false, meaning the selection is reported as not handled.
        HeaderRecord.checkNotNullParameter(item, "item");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.onMenuItemSelected(featureId, item) : false;
            }
        }, false);
    }

    @Override
    public boolean onMenuOpened(final int featureId, final Menu menu) {
        // Returns false without a delegate, so the menu is reported as not opened by this
        // callback.
        HeaderRecord.checkNotNullParameter(menu, "menu");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.onMenuOpened(featureId, menu) : false;
            }
        }, false);
    }

    @Override
    public void onPanelClosed(final int featureId, final Menu menu) {
        // The close notification is forwarded only when a delegate exists; menu is checked first
        // even if nothing is forwarded.
        HeaderRecord.checkNotNullParameter(menu, "menu");
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onPanelClosed(featureId, menu);
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean onPreparePanel(final int featureId, final View view, final Menu menu) {
        // Only menu is checked; view is forwarded even when it is null.
        HeaderRecord.checkNotNullParameter(menu, "menu");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.onPreparePanel(featureId, view, menu) : false;
            }
        }, false);
    }

    @Override
    public boolean onSearchRequested() {
        // The no-argument search request also reports false when there is no delegate to handle
        // it.
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                Window.Callback callback = wrapped;
                return callback != null ? callback.onSearchRequested() : false;
            }
        }, false);
    }

    @Override
    public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) {
        // Attribute changes are checked for null and then forwarded; the wrapper does not read
        // attrs itself.
        HeaderRecord.checkNotNullParameter(attrs, "attrs");
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onWindowAttributesChanged(attrs);
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // hasFocus is a primitive, so there is nothing to null-check before forwarding.
        runWithRetry(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Window.Callback callback = wrapped;
                if (callback != null) {
                    callback.onWindowFocusChanged(hasFocus);
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback) {
        // Without a delegate, this returns null, so no action mode is supplied by this callback.
        HeaderRecord.checkNotNullParameter(callback, "callback");
        return callWithRetry(new Function0<ActionMode>() {
            @Override
            public ActionMode invoke() {
                // The local is named wrapped1 because the parameter callback takes the usual name.
                Window.Callback wrapped1 = wrapped;
                return wrapped1 != null ? wrapped1.onWindowStartingActionMode(callback) : null;
            }
        }, null);
    }

    /**
     * As of [Build.VERSION_CODES.M] and above
     */
    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback, final int type) {
        HeaderRecord.checkNotNullParameter(callback, "callback");
        return callWithRetry(new Function0<ActionMode>() {
            @Override
            public ActionMode invoke() {
                // SDK_INT is checked inside the block, so below M the two-argument overload is
                // never called on the delegate, and null is returned even if a delegate exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window.Callback wrapped1 = wrapped;
                    return wrapped1 != null ? wrapped1.onWindowStartingActionMode(callback, type) : null;
                }
                return null;
            }
        }, null);
    }

    /**
     * As of [Build.VERSION_CODES.M] and above
     */
    @Override
    public boolean onSearchRequested(final SearchEvent searchEvent) {
        HeaderRecord.checkNotNullParameter(searchEvent, "searchEvent");
        return callWithRetry(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // Below M, this returns false without consulting the delegate, the same outcome as
                // having no delegate at all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window.Callback wrapped1 = wrapped;
                    return wrapped1 != null ? wrapped1.onSearchRequested(searchEvent) : false;
                }
                return false;
            }
        }, false);
    }
}
