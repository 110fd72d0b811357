/*
 * Passes a click on the archive browser's next-event control to the view's listener, read at click
 * time; nothing happens while that listener is null.
 */
package com.talvovio.ipcamerarecorder;

import android.view.View;

public class NextEventClickListener implements View.OnClickListener {

  public final ArchiveBrowserView view;

  public NextEventClickListener(ArchiveBrowserView view) {
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    ArchiveListener listener = this.view.listener;
    if (listener != null) {
      listener.jumpToNextEvent();
    }
  }
}
