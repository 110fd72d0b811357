/*
 * Broadcast receiver whose onReceive ignores every intent, plus a STATE_CONNECTING constant set to
 * 0 in a static initializer.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {

    public static final int STATE_CONNECTING;

    static {
        STATE_CONNECTING = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
