/*
 * Holds a fixed table of four integer attribute ids.
 */
package com.talvovio.ipcamerarecorder;

public final class CameraAttrIds {

    public static final int[] attrIds = {2130968952, 2130968953, 2130968954, 2130968955};
}
