/*
 * Static helpers that read and write int and boolean values in the app's default shared
 * preferences. They take the application context from IpCameraRecorderApp, so callers need no
 * Context of their own.
 */
package com.talvovio.ipcamerarecorder;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PrefsStore {
    public static int getIntPref(String name, int defaultValue) {
        Context context = IpCameraRecorderApp.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns defaultValue when the key is absent; a key stored with another type makes getInt
        // throw ClassCastException.
        return prefs.getInt(name, defaultValue);
    }

    public static boolean getBooleanPref(String name, boolean defaultValue) {
        Context context = IpCameraRecorderApp.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(name, defaultValue);
    }

    public static void putIntPref(String name, int value) {
        Context context = IpCameraRecorderApp.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the new value.
        editor.apply();
    }

    public static void putBooleanPref(String name, boolean value) {
        Context context = IpCameraRecorderApp.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

}
