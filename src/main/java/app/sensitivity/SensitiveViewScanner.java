/*
 * Finds which views in a hierarchy must be masked during recording and collects a rectangle for
 * each into a caller-supplied map. Each view's sensitivity is settled in order: its entry in a
 * weak per-view map, then its tags, then a per-class map that starts with EditText and WebView
 * marked sensitive. Sensitive views add their whole bounds. Other WebViews are asked, on their own
 * thread, for inner rectangles, and the scan waits for that answer. The two setters write the maps
 * the scan reads, so changes apply from the next scan on.
 */
package app.sensitivity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.smartlook.sdk.smartlook.R;
import com.smartlook.sdk.smartlook.core.video.sensitivity.model.RecordingMask;
import com.smartlook.sdk.smartlook.core.video.sensitivity.model.SmartlookSensitivity;

import masking.TaskScheduler;

import kotlin.Lazy;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import util.RootViewsHelper;

import state.SensitivityState;

import classmap.ClassMatcher;
import classmap.ClassSensitivityMap;

import webview.ScriptLoader;
import webview.ScriptRunnable;

public final class SensitiveViewScanner {

    /**
     * Per-view overrides written by setViewSensitivity; keys are held weakly, so an entry goes
     * away once its view is garbage collected, and a missing entry means no override.
     */
    public final WeakHashMap<View, Boolean> sensitivityByView = new WeakHashMap<>();
    public SensitivityState sensitivityState;
    public RecordingMask recordingMask;

    public Integer cachedValue;

    /**
     * Class-level defaults; matches returns null when no entry applies, which hands the decision
     * on to the next rule.
     */
    public final ClassSensitivityMap<Boolean> classSensitivity;

    {
        ClassSensitivityMap<Boolean> classMap = new ClassSensitivityMap<>();
        classMap.put(EditText.class, true);

        // WebViews are masked by default unless the build type is "cordova"
        if (!"nativeapp".equals("cordova")) {
            classMap.put(WebView.class, true);
        }

        this.classSensitivity = classMap;
    }

    public SensitiveViewScanner() {
    }

    public final void collectMaskRects(ViewGroup parent, Map<TaskScheduler, Rect> dest) {
        int childCount = parent.getChildCount();
        // Children are copied into a list first, so the loop walks a fixed snapshot of the
        // hierarchy as it was at the start.
        ArrayList<View> children = new ArrayList<>(10);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            children.add(parent.getChildAt(childIndex));
        }
        for (View view : children) {
            // Only visible, non-transparent views are scanned
            if (view.getVisibility() == View.VISIBLE && view.getAlpha() > 0) {
                Boolean viewSens = sensitivityByView.get(view); // may be null
                Boolean classSens = classSensitivity.matches(view.getClass());

                // Precedence: per-view setting, then view tags, then per-class setting
                Boolean sensitive =
                        Objects.equals(viewSens, false) ? false :
                                Objects.equals(viewSens, true) ? true :
                                        view.getTag(R.id.smartlook_whitelisted_view) != null || Objects.equals(view.getTag(R.id.smartlook_sensitive), false) ? false :
                                                view.getTag(R.id.smartlook_blacklisted_view) != null || Objects.equals(view.getTag(R.id.smartlook_sensitive), true) ? true :
                                                        Objects.equals(classSens, false) ? false :
                                                                Objects.equals(classSens, true) ? true :
                                                                        null;

                // Only an explicit true masks the view; null, meaning no rule matched, leaves it
                // unmasked but still lets the scan go into its children.
                if (Objects.equals(sensitive, true)) {
                    TaskScheduler viewKey = new TaskScheduler(view, null, 2);
                    dest.put(viewKey, RootViewsHelper.INSTANCE.getBounds(view));

                    // When a group clips its children they draw inside its bounds, which are
                    // already masked, so continue skips the recursion below.
                    if (view instanceof ViewGroup && ((ViewGroup) view).getClipChildren()) {
                        continue;
                    }
                } else if (view instanceof WebView) {
                    WebView webView = (WebView) view;
                    Lazy<?> loader = ScriptLoader.loader;
                    ObjectRef<List<Rect>> resultRef = new ObjectRef<>();
                    // Starts as an empty list, so if the script gives no rectangles, nothing is
                    // added for this WebView.
                    resultRef.element = (List) EmptyList.INSTANCE;

                    CountDownLatch latch = new CountDownLatch(1);

                    // The runnable gets the latch and the result holder and runs on the WebView's
                    // thread; this thread then blocks until the latch is counted down, so calling
                    // this from that same thread would wait on itself.
                    webView.post(new ScriptRunnable(webView, latch, resultRef));

                    try {
                        latch.await();

                        int index = 0;
                        for (Rect rect : resultRef.element) {
                            // Each rectangle gets its own key made from the view and its position
                            // in the list, so several rectangles from one WebView don't overwrite
                            // each other in dest.
                            TaskScheduler viewKey = new TaskScheduler(view, index);
                            dest.put(viewKey, rect);
                            index++;
                        }
                    } catch (InterruptedException e) {
                        throw sneakyThrow(e);
                    }
                }

                // Recurses for true and null, but an explicit false skips the whole subtree, so
                // children of a non-sensitive group are never masked by their own or class rules.
                if (!Objects.equals(sensitive, false) && view instanceof ViewGroup) {
                    collectMaskRects((ViewGroup) view, dest);
                }
            }
        }
    }

    // Ordinals: 0 marks sensitive, 1 marks not sensitive, 2 restores the default
    public final void setViewSensitivity(SmartlookSensitivity sensitivity, View... views) {
        // A later call for the same view replaces its entry; ordinal 2 removes it, so that view
        // falls back to its tags and then its class.
        for (View view : views) {
            switch (sensitivity.ordinal()) {
                case 0:
                    sensitivityByView.put(view, true);
                    break;
                case 1:
                    sensitivityByView.put(view, false);
                    break;
                case 2:
                    sensitivityByView.remove(view);
                    break;
            }
        }
    }

    public final void setClassSensitivity(SmartlookSensitivity sensitivity, Class<?>... clazz) {
        for (Class clazzItem :
                clazz) {
            switch (sensitivity.ordinal()) {
                case 0:
                    classSensitivity.put(clazzItem, true);
                    break;
                case 1:
                    classSensitivity.put(clazzItem, false);
                    break;
                case 2: {
                    // Remove every entry that matches this class
                    List entries = classSensitivity.entries;
                    ClassMatcher matcher = new ClassMatcher(clazzItem);
                    if (!(entries instanceof RandomAccess)) {
                        Iterator iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            if ((Boolean) matcher.invoke(iterator.next())) {
                                iterator.remove();
                            }
                        }
                    } else {
                        // Compacts in place: kept entries move forward, then the tail is cut.
                        // Example: entries [A, B, C] with only B matching gives A at 0, C copied
                        // to 1, kept = 2, then index 2 is removed, leaving [A, C].
                        int lastIndex = entries.size() - 1;
                        int kept = 0;
                        for (int index = 0; index <= lastIndex; index++) {
                            Object entry = entries.get(index);
                            if (!(Boolean) matcher.invoke(entry)) {
                                if (kept != index) {
                                    entries.set(kept, entry);
                                }
                                kept++;
                            }
                        }
                        if (kept < entries.size()) {
                            // Removal runs from the end so that no later elements have to shift on
                            // each remove.
                            for (int index = entries.size() - 1; index >= kept; index--) {
                                entries.remove(index);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no runtime check happens and the original exception is
        // thrown as is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
