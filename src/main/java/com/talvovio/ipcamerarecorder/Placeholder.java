/*
 * Empty marker interface with no methods for implementers to provide.
 */
package com.talvovio.ipcamerarecorder;

public interface Placeholder {
}
