/*
 * Handler whose messages run on the Looper passed to its constructor.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class CallbackHandler extends Handler
{
    public CallbackHandler(final Looper looper) {
        super(looper);
    }
}
