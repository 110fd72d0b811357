/*
 * Tasks given to mainExecutor are queued on the main looper and run there in post order; there is
 * no thread check, so even calls made on the main thread are deferred until later.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import serial.SerialExecutor;

import java.util.concurrent.Executor;

/**
 * Holds an executor that posts to the main thread and a serial executor over the given one.
 */
public class MainThreadExecutor implements Dispatcher {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            mainHandler.post(runnable);
        }
    };

    public final SerialExecutor serialExecutor;

    public MainThreadExecutor(Executor executor) {
        this.serialExecutor = new SerialExecutor(executor);
    }
}
