/*
 * Holds one global, mutable switch, off by default.
 */
package com.talvovio.ipcamerarecorder;

public class FeatureFlags {
    public static boolean enabled = false;
}
