/*
 * Keeps the process in the foreground with one ongoing notification that opens MainActivity when
 * tapped. The static helpers start and stop the service. From API 26 a service started with
 * startForegroundService must call startForeground soon, which onCreate does with the default text
 * before onStartCommand replaces it with the caller's text. Binding is not supported.
 */
package com.talvovio.ipcamerarecorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talvovio.cameracloud.R;

import static com.talvovio.ipcamerarecorder.IpCameraRecorderApp.log;

public class MainService extends Service
{
    /**
     * All callbacks posted here are removed in onDestroy.
     */
    public final Handler handler = new Handler();

    public MainService()
    {
        log(Log.DEBUG, "MainService", "MainService");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        log(Log.DEBUG, "MainService", "onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static void startService(Context context, String input)
    {
        log(Log.DEBUG, "MainService", "start");
        Intent serviceIntent = new Intent(context, MainService.class);
        serviceIntent.putExtra("inputExtra", input);

        // From API 26 the foreground variant is needed for a background start, and it requires the
        // service to enter the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(serviceIntent);
        else
            context.startService(serviceIntent);
    }

    public static void stopService(Context context)
    {
        log(Log.DEBUG, "MainService", "stop");
        Intent serviceIntent = new Intent(context, MainService.class);
        context.stopService(serviceIntent);
    }

    public final void startForegroundNotification(String text)
    {
        log(Log.DEBUG, "MainService", "prepareNotificationAndStartService");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Immutable pending intent with request code 1; an explicit mutability flag is required
        // when targeting API 31 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "talvovio_normal_1");

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        builder.setContentTitle(getString(R.string.app_label));
        // An empty text falls back to the app description.
        builder.setContentText(text.isEmpty() ? getString(R.string.app_desc) : text);
        // Reusing notification id 1 makes each call replace the same notification rather than add
        // a new one.
        startForeground(1, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        log(Log.DEBUG, "MainService", "onStartCommand");
        // A START_STICKY restart may deliver a null intent, which is treated as empty text.
        String input = intent != null ? intent.getStringExtra("inputExtra") : "";
        startForegroundNotification(input);
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        log(Log.DEBUG, "MainService", "onCreate");
        CharSequence name = getString(R.string.notification_channel_main_normal_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel id must match the builder's. Low importance with no sound and no badge
            // keeps the ongoing notification quiet; channels exist only from API 26.
            NotificationChannel channel = new NotificationChannel("talvovio_normal_1", name, NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        startForegroundNotification("");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        log(Log.DEBUG, "MainService", "onDestroy");
        handler.removeCallbacksAndMessages(null);
    }
}
