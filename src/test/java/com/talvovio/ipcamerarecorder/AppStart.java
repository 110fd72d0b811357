/*
 * Starts the app under Robolectric from its launch intent or from a named activity, then follows
 * the activities it starts, printing each screen's visible texts and saving the last screen as a
 * PNG. The system properties build one intent. A loop then builds the activity, drains the main
 * looper and takes the next started activity. Finally the last activity's decor view is drawn.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the README's start command: starts the app from its launcher intent (or the
 * activity named by -Dscreen, with -Dextras=NAME=value,...), follows the activities it opens, prints the
 * texts on each screen and draws the last one to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty screen property selects the package's launch intent; any other value is a
        // simple class name inside com.talvovio.ipcamerarecorder.
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, "com.talvovio.ipcamerarecorder." + screen);
        // Each comma-separated NAME=value becomes a typed extra: "count=3,live=true,label=x" gives
        // the int 3, the boolean true and the string "x". With no extras property the split yields
        // one empty entry, which the length check skips.
        for (String extra : System.getProperty("extras", "").split(",")) {
            // The limit of 2 keeps any further '=' inside the value.
            String[] pair = extra.split("=", 2);
            if (pair.length < 2)
                continue;
            if (pair[1].matches("-?\\d+"))
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            else if (pair[1].equals("true") || pair[1].equals("false"))
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            else
                intent.putExtra(pair[0], pair[1]);
        }
        Activity activity = null;
        // Stops after five activities, or earlier when an activity starts no other.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Drains posted work so texts set after creation show up in the print.
            ShadowLooper.idleMainLooper();
            System.out.println("== " + type.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so an unmeasured view still gives a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    static void printTexts(View view) {
        // A non-visible view also hides its whole subtree, so text under a GONE or INVISIBLE
        // parent is never printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
