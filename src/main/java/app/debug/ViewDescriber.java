/*
 * Turns arbitrary runtime values into short bracketed strings for debug logging. formatValue is
 * the core: it checks the value against a fixed chain of types, builds a type-specific text for
 * the first match, hands some types to DebugFormatter helpers, recurses into nested lists, and
 * falls back to toString. The $default variants receive a bit mask whose set bits force the
 * matching flags to false before the work starts, and the list and array formatters call
 * formatValue once per element and join the results. toDebugString and formatListDefault are the
 * plain entry points with every flag off. No state is kept between calls, so the methods may be
 * called in any order.
 */
package app.debug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.model.VideoSize;

import com.smartlook.sdk.smartlook.SetupOptions;
import com.smartlook.sdk.smartlook.analytic.api.EventTrackingMode;
import com.smartlook.sdk.smartlook.analytic.automatic.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytic.automatic.annotation.ViewType;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingMode;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingModeOption;
import com.smartlook.sdk.smartlook.core.session.model.UserProperties;
import com.smartlook.sdk.smartlook.core.video.sensitivity.model.RecordingMask;
import com.smartlook.sdk.smartlook.core.video.sensitivity.model.RecordingMaskElement;
import com.smartlook.sdk.smartlook.core.video.sensitivity.model.SmartlookSensitivity;
import com.smartlook.sdk.smartlook.integration.model.Integration;
import com.smartlook.sdk.smartlook.integration.segment.SegmentMiddlewareOption;

import common.Event;
import common.Size;
import common.UserPropertiesJson;

import interaction.Gesture;
import interaction.GestureLocation;
import interaction.Multitouch;
import interaction.PointerTouch;
import interaction.RageClick;
import interaction.Swipe;
import interaction.Touch;
import interaction.VelocityVector;
import interaction.ViewFrame;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import json.JsonConvertible;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONObject;

import recording.RecordData;

import s5.Intrinsics;

import session.Record;
import session.SessionContinuationBundle;

import views.RootViewsHelper;

import yb.CollectionsKt;

import zb.ArraysKt;

public final class ViewDescriber {
    /**
     * Returns "null" for a null value; otherwise walks an instanceof chain where the first
     * matching type decides the text, so a value matching several branches (VideoSize also
     * implements JsonConvertible) always takes the earlier one. The brief flag changes only the
     * Record form.
     */
    public static final String formatValue(Object obj, boolean brief) {
        String str;
        if (obj == null) {
            return "null";
        }
        try {
            // Keep narrower types above broader ones when adding branches; a new case placed below
            // JsonConvertible, JSONObject or a supertype it extends would never be reached.
            if (obj instanceof Class) {
                Class clazz = (Class) obj;
                Intrinsics.d(clazz, "clazz");
                str = clazz.getSimpleName();
            } else if (obj instanceof Activity) {
                Activity activity = (Activity) obj;
                Intrinsics.d(activity, "activity");
                // A null title is printed as "null" by the %s conversion rather than rejected.
                String formatted = String.format("Activity[class = %s, title = %s]", Arrays.copyOf(new Object[]{activity.getClass().getSimpleName(), activity.getTitle()}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof View) {
                View view = (View) obj;
                Intrinsics.d(view, "view");
                // The resource name comes from RootViewsHelper.Names; the view's bounds and
                // visibility are not included.
                String formatted = String.format("View[class = %s, resourceName = %s]", Arrays.copyOf(new Object[]{view.getClass().getSimpleName(), RootViewsHelper.Names.getResourceName(view)}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Window) {
                Window window = (Window) obj;
                Intrinsics.d(window, "window");
                // Window and PopupWindow have no custom form and use their own toString output.
                str = window.toString();
            } else if (obj instanceof PopupWindow) {
                PopupWindow popupWindow = (PopupWindow) obj;
                Intrinsics.d(popupWindow, "popupWindow");
                str = popupWindow.toString();
            } else if (obj instanceof DisplayMetrics) {
                DisplayMetrics displayMetrics = (DisplayMetrics) obj;
                Intrinsics.d(displayMetrics, "metrics");
                String formatted = String.format("DisplayMetrics[width = %s, height = %s]", Arrays.copyOf(new Object[]{Integer.valueOf(displayMetrics.widthPixels), Integer.valueOf(displayMetrics.heightPixels)}, 2));
                // widthPixels and heightPixels are the metrics' pixel counts, not
                // density-independent units.
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Touch) {
                Touch touch = (Touch) obj;
                Intrinsics.d(touch, "touch");
                String formatted = String.format("Touch[x = %s, y = %s]", Arrays.copyOf(new Object[]{touch.x, touch.y}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof PointerTouch) {
                PointerTouch pointerTouch = (PointerTouch) obj;
                Intrinsics.d(pointerTouch, "pointerTouch");
                // Pointer id and coordinates are ints, printed as plain decimals through %s.
                String formatted = String.format("PointerTouch[id = %s, x = %s, y = %s]", Arrays.copyOf(new Object[]{Integer.valueOf(pointerTouch.id), Integer.valueOf(pointerTouch.x), Integer.valueOf(pointerTouch.y)}, 3));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof MotionEvent) {
                // MotionEvent, Gesture, Drawable, Swipe, Event and SetupOptions are formatted by
                // DebugFormatter, and its result is returned as is.
                str = DebugFormatter.Helpers.formatMotionEvent((MotionEvent) obj);
            } else if (obj instanceof Multitouch) {
                Multitouch multitouch = (Multitouch) obj;
                Intrinsics.d(multitouch, "multitouch");
                // The nested touches list is formatted with mask 6, so it is always single-line
                // and comma-separated and ignores this call's brief flag.
                String formatted = String.format("Multitouch[id = %s, time = %s, touches = %s]", Arrays.copyOf(new Object[]{multitouch.id, Long.valueOf(multitouch.time), formatList$default(multitouch.touches, false, false, 6)}, 3));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Gesture) {
                str = DebugFormatter.Helpers.formatGesture((Gesture) obj);
            } else if (obj instanceof GestureLocation) {
                GestureLocation gestureLocation = (GestureLocation) obj;
                Intrinsics.d(gestureLocation, "location");
                // %.2f rounds to two decimals and uses the default locale's decimal mark, so x =
                // 1.5f prints as 1.50, or 1,50 in a locale that uses a comma.
                String formatted = String.format("GestureLocation[x = %.2f, y = %.2f]", Arrays.copyOf(new Object[]{Float.valueOf(gestureLocation.x), Float.valueOf(gestureLocation.y)}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof VelocityVector) {
                VelocityVector velocityVector = (VelocityVector) obj;
                Intrinsics.d(velocityVector, "velocityVector");
                // Same two-decimal, locale-dependent rounding as GestureLocation; a component of
                // -0.004f prints as -0.00.
                String formatted = String.format("VelocityVector[x = %.2f, y = %.2f]", Arrays.copyOf(new Object[]{Float.valueOf(velocityVector.x), Float.valueOf(velocityVector.y)}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) obj;
                Intrinsics.d(viewFrame, "viewFrame");
                // %d needs integral arguments; passing a float here would throw
                // IllegalFormatConversionException, which the catch below turns into the error
                // text.
                String formatted = String.format("ViewFrame[x = %d, y = %d, width = %d, height = %d]", Arrays.copyOf(new Object[]{Integer.valueOf(viewFrame.x), Integer.valueOf(viewFrame.y), Integer.valueOf(viewFrame.width), Integer.valueOf(viewFrame.height)}, 4));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof ViewState) {
                ViewState viewState = (ViewState) obj;
                Intrinsics.d(viewState, "viewState");
                // These enums print their code string rather than the constant name, as do
                // RenderingMode and RenderingModeOption further down.
                str = viewState.getCode();
            } else if (obj instanceof ViewType) {
                ViewType viewType = (ViewType) obj;
                Intrinsics.d(viewType, "viewType");
                str = viewType.getCode();
            } else if (obj instanceof Rect) {
                Rect rect = (Rect) obj;
                Intrinsics.d(rect, "rect");
                // Prints the four edges, not width and height; a Rect from (10, 20) to (110, 70)
                // shows right = 110, bottom = 70.
                String formatted = String.format("Rect[left = %s, top = %s, right = %s, bottom = %s]", Arrays.copyOf(new Object[]{Integer.valueOf(rect.left), Integer.valueOf(rect.top), Integer.valueOf(rect.right), Integer.valueOf(rect.bottom)}, 4));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Drawable) {
                str = DebugFormatter.Helpers.formatDrawable((Drawable) obj);
            } else if (obj instanceof RageClick) {
                RageClick rageClick = (RageClick) obj;
                Intrinsics.d(rageClick, "rageClick");
                // The activity field goes through %s, so whatever its toString gives, or "null",
                // appears unchanged.
                String formatted = String.format("RageClick[id = %s, time = %s, activity = %s]", Arrays.copyOf(new Object[]{rageClick.id, Long.valueOf(rageClick.time), rageClick.activity}, 3));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Swipe) {
                str = DebugFormatter.Helpers.formatSwipe((Swipe) obj);
            } else if (obj instanceof Size) {
                Size size = (Size) obj;
                Intrinsics.d(size, "size");
                // Both fields go through %d as integers; a VideoSize built with the no-argument
                // constructor likewise shows width = -1 height = -1 below.
                String formatted = String.format("Size[width = %d height = %d]", Arrays.copyOf(new Object[]{Integer.valueOf(size.width), Integer.valueOf(size.height)}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof VideoSize) {
                VideoSize videoSize = (VideoSize) obj;
                Intrinsics.d(videoSize, "videoSize");
                String formatted = String.format("VideoSize[width = %d height = %d]", Arrays.copyOf(new Object[]{Integer.valueOf(videoSize.width), Integer.valueOf(videoSize.height)}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof SetupOptions) {
                str = DebugFormatter.formatSetupOptions((SetupOptions) obj);
            } else if (obj instanceof Integration) {
                Integration integration = (Integration) obj;
                Intrinsics.d(integration, "integration");
                // printName and hash come from Integration itself; a null result from either
                // prints as "null".
                String formatted = String.format("Integration[name = %s, hash = %s]", Arrays.copyOf(new Object[]{integration.printName(), integration.hash()}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Event) {
                str = DebugFormatter.Helpers.formatEvent((Event) obj);
            } else if (obj instanceof SessionContinuationBundle) {
                SessionContinuationBundle sessionContinuationBundle = (SessionContinuationBundle) obj;
                Intrinsics.d(sessionContinuationBundle, "bundle");
                // Timestamps are printed as raw long values, with no conversion to a readable
                // date.
                String formatted = String.format("SessionContinuationBundle[sessionId = %s, recordIndex = %s, startTimestamp = %s, lastRunEndTimestamp = %s, reason = %s]", Arrays.copyOf(new Object[]{sessionContinuationBundle.sessionId, Integer.valueOf(sessionContinuationBundle.recordIndex), Long.valueOf(sessionContinuationBundle.startTimestamp), Long.valueOf(sessionContinuationBundle.lastRunEndTimestamp), sessionContinuationBundle.reason}, 5));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Throwable) {
                // Any Throwable, including all subclasses, is handled here, so a more specific
                // exception type cannot get its own branch further down.
                str = DebugFormatter.formatThrowable((Throwable) obj);
            } else if (obj instanceof Record) {
                Record record = (Record) obj;
                Intrinsics.d(record, "record");
                // This is the only branch that reads brief: true keeps just id and index, false
                // serialises the whole record to JSON, which can be long.
                if (brief) {
                    String formatted = String.format("Record[id = %s, index = %s]", Arrays.copyOf(new Object[]{record.id, Integer.valueOf(record.index)}, 2));
                    Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                    str = formatted;
                } else {
                    // A failure inside toJson that surfaces as an Exception is caught below and
                    // yields the fixed error text instead of a partial string.
                    String json = record.toJson().toString();
                    Intrinsics.c(json, "record.toJson().toString()");
                    str = json;
                }
            } else if (obj instanceof RecordData) {
                RecordData recordData = (RecordData) obj;
                Intrinsics.d(recordData, "recordData");
                // Session and visitor ids go through %s, so a null id prints as "null".
                String formatted = String.format("RecordData[sessionId = %s, recordIndex = %s, visitorId = %s]", Arrays.copyOf(new Object[]{recordData.sessionId, Integer.valueOf(recordData.recordIndex), recordData.visitorId}, 3));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) obj;
                Intrinsics.d(bitmap, "bitmap");
                // Only the pixel dimensions are printed; the bitmap's pixels and config are not
                // read.
                String formatted = String.format("Bitmap[width = %s, height = %s]", Arrays.copyOf(new Object[]{Integer.valueOf(bitmap.getWidth()), Integer.valueOf(bitmap.getHeight())}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof File) {
                File file = (File) obj;
                Intrinsics.d(file, "file");
                // getPath returns the path as the File was built, relative or absolute, without
                // resolving it.
                String path = file.getPath();
                Intrinsics.c(path, "file.path");
                str = path;
            } else if (obj instanceof Bundle) {
                Bundle bundle = (Bundle) obj;
                Intrinsics.d(bundle, "bundle");
                String text = bundle.toString();
                Intrinsics.c(text, "bundle.toString()");
                str = text;
            } else if (obj instanceof UserProperties) {
                UserProperties userProperties = (UserProperties) obj;
                Intrinsics.d(userProperties, "userProperties");
                // The pair returned by toJSONObjectPair holds two JSON objects, each printed in
                // full as the mutable and immutable parts.
                UserPropertiesJson.Pair pair = userProperties.toJSONObjectPair();
                String formatted = String.format("UserProperties[mutable = %s, immutable = %s]", Arrays.copyOf(new Object[]{pair.mutable.toString(), pair.immutable.toString()}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof EventTrackingMode) {
                EventTrackingMode eventTrackingMode = (EventTrackingMode) obj;
                Intrinsics.d(eventTrackingMode, "eventTrackingMode");
                // Codes follow the enum's declaration order.
                switch (eventTrackingMode.ordinal()) {
                    case 0:
                        str = "full_tracking";
                        break;
                    case 1:
                        str = "ignore_user_interaction";
                        break;
                    case 2:
                        str = "ignore_navigation_interaction";
                        break;
                    case 3:
                        str = "ignore_rage_clicks";
                        break;
                    case 4:
                        str = "no_tracking";
                        break;
                    default:
                        // An ordinal outside 0 to 4 throws NoWhenBranchMatchedException, a
                        // RuntimeException, so it is caught below and the call returns the error
                        // text.
                        throw new NoWhenBranchMatchedException();
                }
            } else if (obj instanceof RenderingMode) {
                RenderingMode renderingMode = (RenderingMode) obj;
                Intrinsics.d(renderingMode, "renderingMode");
                str = renderingMode.getCode();
            } else if (obj instanceof RenderingModeOption) {
                RenderingModeOption renderingModeOption = (RenderingModeOption) obj;
                Intrinsics.d(renderingModeOption, "renderingModeOption");
                str = renderingModeOption.getCode();
            } else if (obj instanceof SegmentMiddlewareOption) {
                SegmentMiddlewareOption segmentMiddlewareOption = (SegmentMiddlewareOption) obj;
                Intrinsics.d(segmentMiddlewareOption, "segmentMiddlewareOption");
                // Codes follow the enum's declaration order.
                switch (segmentMiddlewareOption.ordinal()) {
                    case 0:
                        str = "alias";
                        break;
                    case 1:
                        str = "custom_events";
                        break;
                    case 2:
                        str = "screen_events";
                        break;
                    case 3:
                        str = "identify";
                        break;
                    case 4:
                        str = "reset";
                        break;
                    case 5:
                        str = "all";
                        break;
                    case 6:
                        str = "default";
                        break;
                    default:
                        // Likewise, an ordinal above 6 ends in the catch and produces the error
                        // text rather than a code.
                        throw new NoWhenBranchMatchedException();
                }
            } else if (obj instanceof Fragment) {
                Fragment fragment = (Fragment) obj;
                Intrinsics.d(fragment, "fragment");
                String formatted = String.format("Fragment[class = %s, id = %s]", Arrays.copyOf(new Object[]{fragment.getClass().getSimpleName(), Integer.valueOf(fragment.A)}, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof FragmentManager) {
                FragmentManager fragmentManager = (FragmentManager) obj;
                Intrinsics.d(fragmentManager, "fragmentManager");
                // Only the manager's class name is shown; its fragments are not listed.
                String formatted = String.format("FragmentManager[class = %s]", Arrays.copyOf(new Object[]{fragmentManager.getClass().getSimpleName()}, 1));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof RecordingMask) {
                RecordingMask recordingMask = (RecordingMask) obj;
                Intrinsics.d(recordingMask, "mask");
                // Each mask element goes back through formatValue via the list formatter, so it
                // appears in the RecordingMaskElement form handled next.
                String formatted = String.format("RecordingMask[elements = %s]", Arrays.copyOf(new Object[]{formatList$default(recordingMask.getElements(), false, false, 6)}, 1));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof RecordingMaskElement) {
                RecordingMaskElement recordingMaskElement = (RecordingMaskElement) obj;
                Intrinsics.d(recordingMaskElement, "recordingMaskElement");
                Object[] args = new Object[2];
                Rect elementRect = recordingMaskElement.getRect();
                Intrinsics.d(elementRect, "rect");
                // Repeats the Rect branch's format inline so the rectangle text matches what a
                // bare Rect would print.
                String rectText = String.format("Rect[left = %s, top = %s, right = %s, bottom = %s]", Arrays.copyOf(new Object[]{Integer.valueOf(elementRect.left), Integer.valueOf(elementRect.top), Integer.valueOf(elementRect.right), Integer.valueOf(elementRect.bottom)}, 4));
                Intrinsics.c(rectText, "java.lang.String.format(format, *args)");
                args[0] = rectText;
                // The element type prints its enum constant name, not a code string.
                args[1] = recordingMaskElement.getType().name();
                String formatted = String.format("RecordingMaskElement[rect = %s, type = %s]", Arrays.copyOf(args, 2));
                Intrinsics.c(formatted, "java.lang.String.format(format, *args)");
                str = formatted;
            } else if (obj instanceof SmartlookSensitivity) {
                SmartlookSensitivity smartlookSensitivity = (SmartlookSensitivity) obj;
                Intrinsics.d(smartlookSensitivity, "smartlookSensitivity");
                // Sensitivity likewise prints its enum constant name.
                str = smartlookSensitivity.name();
            } else if (obj instanceof JSONObject) {
                str = obj.toString();
            } else if (obj instanceof JsonConvertible) {
                // Any other JsonConvertible prints its toJson output; an exception thrown while
                // building it lands in the catch.
                String json = ((JsonConvertible) obj).toJson().toString();
                Intrinsics.c(json, "it.toJson().toString()");
                str = json;
            } else {
                // Everything unmatched, including strings and boxed numbers, falls back to
                // toString.
                str = obj.toString();
            }
            // str is assigned on every path above that does not throw, so this returns exactly one
            // branch's text.
            return str;
        } catch (Exception e) {
            return "formating error";
        }
    }

    // Bit 2 of the mask leaves "brief" at its default.
    public static String formatValue$default(Object obj, boolean brief, int mask) {
        // toDebugString passes mask 2; since 2 & 2 = 2, brief is forced to false whatever value
        // was passed.
        if ((mask & 2) != 0) {
            brief = false;
        }
        return formatValue(obj, brief);
    }

    // Bits 2 and 4 of the mask leave "brief" and "multiline" at their defaults.
    public static String formatList$default(List list, boolean brief, boolean multiline, int mask) {
        // index counts elements as they are visited, advancing by step after each one.
        int step = 1;
        int index = 0;
        // For mask 6 both tests hit, since 6 & 2 = 2 and 6 & 4 = 4, leaving both flags false.
        if ((mask & 2) != 0) {
            brief = false;
        }
        if ((mask & 4) != 0) {
            multiline = false;
        }
        // A null list prints "-" and an empty one "<empty>", so the two cases stay distinguishable
        // in logs.
        if (list == null) {
            return "-";
        }
        if (list.isEmpty()) {
            return "<empty>";
        }
        // One StringBuilder collects all parts so long lists avoid repeated string concatenation.
        StringBuilder sb = new StringBuilder();
        for (Object obj : list) {
            if (index >= 0) {
                // Each element is formatted independently, so one failing element shows the error
                // text while the rest still print.
                sb.append(formatValue(obj, brief));
                // Whether a separator follows this element depends on comparing index with
                // CollectionsKt.d of the list, which is evaluated again on every pass.
                if (index != CollectionsKt.d(list)) {
                    // multiline puts each element on its own line; otherwise elements are joined
                    // with a comma and a space.
                    sb.append(multiline ? "\n" : ", ");
                }
                index += step;
            } else {
                CollectionsKt.i();
                throw null;
            }
        }
        String result = sb.toString();
        Intrinsics.c(result, "stringBuilder.toString()");
        return result;
    }

    // Bits 2 and 4 of the mask leave "brief" and "multiline" at their defaults.
    public static String formatArray$default(Object[] array, boolean brief, boolean multiline, int mask) {
        int step = 1;
        int index = 0;
        if ((mask & 2) != 0) {
            brief = false;
        }
        if ((mask & 4) != 0) {
            multiline = false;
        }
        if (array == null) {
            return "-";
        }
        // A null array already returned "-"; otherwise the array is handed to ArraysKt.A and the
        // resulting list is processed exactly as in formatList$default, including the empty check.
        List items = ArraysKt.A(array);
        if (items.isEmpty()) {
            return "<empty>";
        }
        StringBuilder sb = new StringBuilder();
        for (Object obj : items) {
            if (index >= 0) {
                // Elements receive the same brief flag, so Records inside an array follow it too.
                sb.append(formatValue(obj, brief));
                if (index != CollectionsKt.d(items)) {
                    sb.append(multiline ? "\n" : ", ");
                }
                index += step;
            } else {
                CollectionsKt.i();
                throw null;
            }
        }
        String result = sb.toString();
        Intrinsics.c(result, "stringBuilder.toString()");
        return result;
    }

    public static final String toDebugString(Object obj) {
        // With brief false, a Record passed here prints as full JSON rather than just its id and
        // index.
        return formatValue$default(obj, false, 2);
    }

    public static final <T> String formatListDefault(List<? extends T> list) {
        // Mask 6 forces both flags off, giving one comma-separated line with any Records in full
        // JSON form.
        return formatList$default(list, false, false, 6);
    }
}
