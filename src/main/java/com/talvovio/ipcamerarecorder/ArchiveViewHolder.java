/*
 * Wraps an ArchiveBrowserView as a Placeholder; the view is fixed at construction.
 */
package com.talvovio.ipcamerarecorder;

public class ArchiveViewHolder implements Placeholder {
    public final ArchiveBrowserView view;

    public ArchiveViewHolder(ArchiveBrowserView view) {
        this.view = view;
    }
}
