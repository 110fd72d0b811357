package com.talvovio.ipcamerarecorder;

import java.util.Arrays;

/*
 * Stores a motion detection region of interest.
 */
class MotionRoi {
    // Number of cells along the x axis.
    public int resX;

    // Number of cells along the y axis.
    public int resY;

    // Set of active cells.
    // Set elements are cell indices which can be translated to x and y coordinates
    // via x = set[i] % resX and y = set[i] / resX.
    public int[] activeSet;

    public MotionRoi() {}

    // Adds a new element to the end of the active set.
    public void add(int cell) {
        if (exists(cell)) {
            return;
        }
        int[] newArray = Arrays.copyOf(activeSet, activeSet.length + 1);
        activeSet = newArray;
        activeSet[activeSet.length - 1] = cell;
    }

    // Returns true if the given cell exists in the active set.
    public boolean exists(int cell) {
        for (int i : activeSet) {
            if (i == cell) {
                return true;
            }
        }
        return false;
    }

    // Removes the given cell element from the active set.
    public void remove(int cell) {
        if (!exists(cell)) {
            return;
        }
        int[] newArray = new int[activeSet.length - 1];
        int dest = 0;
        for (int i : activeSet) {
            if (i != cell && dest < newArray.length) {
                newArray[dest] = i;
                ++dest;
            }
        }
        if (dest == newArray.length) {
            activeSet = newArray;
        }
    }
}
