/*
 * Reads the battery's level and charging state on demand. Each reader fetches a fresh intent
 * through getBatteryIntent, so the values are as current as the last battery broadcast. Each
 * reader falls back to -1 or false when no intent or no usable extras come back.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

// The battery's level and charging state, read from the sticky ACTION_BATTERY_CHANGED broadcast
public class BatteryStatus {

    public static Intent getBatteryIntent(Context context) {
        // Registering a null receiver only returns the last sticky intent, so there is no
        // registration to undo afterwards; using the application context avoids tying the call to
        // an activity.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    // Level in percent, -1 when unknown
    public static int getLevel(Context context) {
        Intent intent = getBatteryIntent(context);
        if (intent == null) {
            return -1;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        // Multiplying before dividing keeps integer precision: level 45 on scale 50 gives 45 * 100
        // / 50 = 90, while 45 / 50 * 100 would give 0.
        return level * 100 / scale;
    }

    public static boolean isCharging(Context context) {
        Intent intent = getBatteryIntent(context);
        if (intent == null) {
            return false;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging; every other status, including -1 when the extra is
        // missing, counts as not charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
