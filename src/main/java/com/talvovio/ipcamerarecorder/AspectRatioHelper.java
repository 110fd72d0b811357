/*
 * Holds a width-to-height ratio, 16:9 by default, and computes one from sizes.
 */
package com.talvovio.ipcamerarecorder;

public class AspectRatioHelper {
    public double aspectRatio = 16.0 / 9.0;

    public static double computeRatio(int width, int height) {
        return (double)width / (double)height;
    }
}
