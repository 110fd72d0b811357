/*
 * Holds a single static int counter, starting at zero, shared across the process.
 */
package com.talvovio.ipcamerarecorder;

public class CounterHolder
{
    public static int counter = 0;
}
