/*
 * Holds one static TextView that any code can write status text to. The text is ignored while no
 * view is set.
 */
package com.talvovio.ipcamerarecorder;

import android.widget.TextView;

public class StatusTextHolder {
    public static TextView view;

    public static boolean hasView() {
        return view != null;
    }

    public static void setStatusText(String text) {
        TextView view = StatusTextHolder.view;
        if (view != null) {
            view.setText(text);
        }
    }
}
