/*
 * Joins a message and a number with no separator, e.g. "count: " and 3 give "count: 3", then
 * passes the result to IpCameraRecorderApp.log.
 */
package com.talvovio.ipcamerarecorder;

public final class LogHelper {
    public static void log(String message, int number, int level, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        sb.append(number);
        IpCameraRecorderApp.log(level, tag, sb.toString());
    }
}
