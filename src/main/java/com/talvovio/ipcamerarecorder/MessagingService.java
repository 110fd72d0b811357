/*
 * Receives Firebase Cloud Messaging pushes, turns them into app actions or system notifications,
 * and routes later notification taps to the matching screen. onMessageReceived dispatches on the
 * data key type: update goes straight to IpCameraRecorderApp, while motion_detected,
 * event_recorded, new_message and info build a PendingIntent and call showNotification.
 * handleNotificationClick reads back the extras those intents carried and opens
 * CameraPreviewActivity, EventPlayerActivity on a rebuilt back stack, or MessageActivity. The
 * static fcmToken is filled by fetchFcmToken and onNewToken, and onCreate registers the channel
 * that showNotification builds every notification on.
 */
package com.talvovio.ipcamerarecorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvovio.cameracloud.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Last known registration token, written only from Firebase callbacks; it stays null until one
     * arrives.
     */
    public static String fcmToken;

    /**
     * Asynchronous: the token arrives later in the completion listener, so fcmToken is unchanged
     * right after this returns. A failed task is only logged and leaves fcmToken as it was.
     */
    public static void fetchFcmToken(final boolean updateNotification) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            IpCameraRecorderApp.log(Log.ERROR, "MessagingService",
                                    "Fetching FCM registration token failed: " + task.getException());
                            return;
                        }
                        fcmToken = task.getResult();
                        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "Fetched token: " + fcmToken);
                        if (updateNotification) {
                            IpCameraRecorderApp.updateNotificationToken(fcmToken);
                        }
                    }
                });
    }

    /**
     * Deletes this app instance's current Firebase token; the token argument is only logged, and
     * the outcome goes to DeleteTokenListener.
     */
    public static void unregisterDevice(String token) {
        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "unregisterDevice: " + token);
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new DeleteTokenListener());
    }

    /**
     * Each PendingIntent gets a new request code so that FLAG_UPDATE_CURRENT cannot make one
     * notification's extras overwrite another's. Being an instance field, the counter restarts at
     * 100 whenever the service object is recreated.
     */
    public int nextPendingIntentRequestCode = 100;
    /**
     * Ids for message notifications and for untagged notifications given id 0; starting at 100
     * keeps them apart from the fixed id 0 used for camera notifications.
     */
    public int nextMessageNotificationId = 100;

    @Override
    public void onDeletedMessages() {
        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "Message deleted");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            String type = data.get("type");
            if (type != null) {
                IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "Message type: " + type);
                if (type.equals("update")) {
                    // A missing or non-numeric config_version becomes 0.
                    int configVersion = parseIntOrDefault(data.get("config_version"), 0);
                    String deviceId = data.get("device_id");
                    if (deviceId == null) {
                        // Replaced with an empty string so the app always receives a non-null
                        // device id.
                        deviceId = "";
                    }
                    IpCameraRecorderApp.log(Log.DEBUG, "MessagingService",
                            "Message type: update" +
                                    ", config version: " + configVersion +
                                    ", device ID: " + deviceId);
                    IpCameraRecorderApp.notificationUpdateReceived(configVersion, deviceId);
                } else {
                    String title = null;
                    String body = null;
                    Uri imageUri = null;
                    String channelId = null;
                    RemoteMessage.Notification notification = remoteMessage.getNotification();
                    if (notification != null) {
                        title = remoteMessage.getNotification().getTitle();
                        body = remoteMessage.getNotification().getBody();
                        Uri imageUrl = remoteMessage.getNotification().getImageUrl();
                        if (imageUrl != null) {
                            imageUri = imageUrl;
                        }
                        // The notification tag is carried as channelId, which showNotification
                        // passes as the NotificationManager tag rather than as a channel.
                        channelId = remoteMessage.getNotification().getTag();
                    } else {
                        title = data.get("title");
                        body = data.get("body");
                        String imageUrl = data.get("image_url");
                        if (imageUrl != null) {
                            imageUri = Uri.parse(imageUrl);
                        }
                        channelId = data.get("tag");
                    }

                    // A push missing either the title or the body is logged as unknown and shows
                    // nothing.
                    if (title != null && body != null) {
                        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "Foreground notification: " + title + " | " + body + " | " + imageUri + " | " + channelId);
                        if (type.equals("motion_detected")) {
                            String cameraId = data.get("camera_id");

                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("camera_id", cameraId);

                            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
                            // later; FLAG_UPDATE_CURRENT refreshes the extras of an existing equal
                            // PendingIntent.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, nextPendingIntentRequestCode++, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            // Fixed id 0 with the push's tag, so a later push with the same tag
                            // replaces this notification; a null tag gets a fresh id in
                            // showNotification.
                            showNotification(0, channelId, pendingIntent, title, body, imageUri);
                        } else if (type.equals("event_recorded")) {
                            String cameraId = data.get("camera_id");
                            String eventTimestamp = data.get("timestamp");
                            // duration_ms is optional and only copied when present, whereas
                            // timestamp is copied even when null.
                            String durationMs = data.get("duration_ms");

                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("camera_id", cameraId);
                            intent.putExtra("timestamp", eventTimestamp);
                            if (durationMs != null) {
                                intent.putExtra("duration_ms", durationMs);
                            }

                            PendingIntent pendingIntent = PendingIntent.getActivity(this, nextPendingIntentRequestCode++, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            showNotification(0, channelId, pendingIntent, title, body, imageUri);
                            // Signals EventListFragment's static refreshHandler with an empty
                            // message of what 0 after the notification is shown.
                            EventListFragment.refreshHandler.sendEmptyMessage(0);
                        } else if (type.equals("new_message")) {
                            // Counts the unread message and broadcasts so an open MessageActivity
                            // reloads; the system notification is skipped while that screen is in
                            // the foreground.
                            MessageActivity.unreadCount++;
                            MessageActivity.sendNewMessageBroadcast(this);
                            if (!MessageActivity.isForeground) {
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.putExtra("type", type);
                                PendingIntent pendingIntent = PendingIntent.getActivity(
                                        this, nextPendingIntentRequestCode++, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                // Null tag and a fresh id for each message, so successive messages
                                // stack instead of replacing each other.
                                showNotification(nextMessageNotificationId++, null,
                                        pendingIntent, title, body, imageUri);
                            }
                        } else if (type.equals("info")) {
                            // The intent names no target and carries no extras, so its
                            // PendingIntent opens no screen of this app.
                            Intent intent = new Intent();
                            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                                    nextPendingIntentRequestCode++, intent,
                                    PendingIntent.FLAG_IMMUTABLE);
                            // Passes no image, so info notifications never show a picture even
                            // when the push sent one.
                            showNotification(0, channelId, pendingIntent, title, body, null);
                        } else {
                            IpCameraRecorderApp.log(Log.ERROR, "MessagingService", "Unknown notification: " + data);
                        }
                    } else {
                        IpCameraRecorderApp.log(Log.ERROR, "MessagingService", "Unknown notification: " + data);
                    }
                }
            } else {
                IpCameraRecorderApp.log(Log.ERROR, "MessagingService", "Unknown notification: " + data);
            }
        } else {
            // A push with only a notification payload and no data is just logged here.
            if (remoteMessage.getNotification() != null) {
                IpCameraRecorderApp.log(Log.DEBUG, "MessagingService",
                        "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "Refreshed token: " + token);
        fcmToken = token;
        IpCameraRecorderApp.updateNotificationToken(token);
    }

    /**
     * Builds a high-priority, auto-cancelling notification on the
     * default_notification_channel_id_1 channel. When an image URI is given, the image is
     * downloaded synchronously on the calling thread and shown as a big picture and large icon; if
     * the download throws IOException, the body is shown as big text instead.
     */
    public final void showNotification(int notificationId, String channelId,
                                  PendingIntent pendingIntent, final String title, final String body,
                                  Uri imageUri) {
        NotificationCompat.Style bigPictureStyle = null;
        Bitmap imageBitmap = null;
        if (imageUri != null) {
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream imageStream = new URL(imageUri.toString()).openStream()) {
                imageBitmap = BitmapFactory.decodeStream(imageStream);
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                pictureStyle.bigPicture(imageBitmap);
                // Drops the large icon in the expanded view so the picture is not shown twice.
                pictureStyle.bigLargeIcon(null);
                bigPictureStyle = pictureStyle;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                "default_notification_channel_id_1");
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Without a picture, the full body text is shown when the notification is expanded.
        builder.setStyle(bigPictureStyle != null ? bigPictureStyle : new NotificationCompat.BigTextStyle().bigText(body));
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        if (imageBitmap != null) {
            builder.setLargeIcon(imageBitmap);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // For example, an untagged motion push arrives with id 0 and is given the next id, 100,
        // then 101, whereas a tagged one keeps id 0 and replaces the earlier notification with
        // that tag.
        if (channelId == null && notificationId == 0) {
            notificationId = nextMessageNotificationId++;
        }
        notificationManager.notify(channelId, notificationId, builder.build());
    }

    /**
     * Turns null or non-numeric text into the default: "12" gives 12, while "abc" or null gives
     * defaultValue.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
    }

    /**
     * Routes a tapped notification using the extras its PendingIntent carried. For the camera
     * types, a missing or unparsable camera id becomes -1 and is looked up like any other, and no
     * screen opens when IpCameraRecorderApp finds no camera.
     */
    public static void handleNotificationClick(Context context, Bundle extras) {
        if (extras.keySet().contains("type")) {
            String type = extras.getString("type");
            IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "processClickedNotification: type: " + type);
            if (type.equals("motion_detected")) {
                int cameraId = parseIntOrDefault(extras.getString("camera_id"), -1);
                if (IpCameraRecorderApp.findCameraById(cameraId) != null) {
                    Intent intent = new Intent(context, CameraPreviewActivity.class);
                    intent.putExtra("CAMERA_ID", cameraId);
                    context.startActivity(intent);
                }
            } else if (type.equals("event_recorded")) {
                int cameraId = parseIntOrDefault(extras.getString("camera_id"), -1);
                String timestampStr = extras.getString("timestamp");
                // -1 marks a missing or unparsable timestamp, and likewise the duration below;
                // both are passed on as is.
                long timestamp = -1;
                if (timestampStr != null) {
                    try {
                        timestamp = Long.parseLong(timestampStr);
                    } catch (NumberFormatException ignored) {
                    }
                }
                String durationStr = extras.getString("duration_ms");
                long durationMs = -1;
                if (durationStr != null) {
                    try {
                        durationMs = Long.parseLong(durationStr);
                    } catch (NumberFormatException ignored) {
                    }
                }

                if (IpCameraRecorderApp.findCameraById(cameraId) != null) {
                    Bundle args = new Bundle();
                    args.putInt("CAMERA_ID", cameraId);
                    args.putLong("DURATION_MS", durationMs);
                    // The event timestamp is handed to the player as its start position.
                    args.putLong("POSITION_MS", timestamp);

                    Intent playerIntent = new Intent(context, EventPlayerActivity.class);
                    playerIntent.putExtras(args);

                    Bundle stackArgs = new Bundle();
                    stackArgs.putInt("CAMERA_ID", cameraId);
                    stackArgs.putInt("FRAGMENT", 1);

                    Intent stackTop = new Intent(context, CameraPreviewActivity.class);
                    stackTop.putExtras(stackArgs);

                    // Build the back stack: parents of the preview activity, the preview, then the player
                    ArrayList<Intent> intents = new ArrayList<Intent>();
                    // Walks the manifest's parent chain, inserting each parent at index 0 so the
                    // root ends up first: with parents A of B of the preview, the list becomes [A,
                    // B], then the preview and player are appended.
                    ComponentName target = new ComponentName(context, CameraPreviewActivity.class);
                    int insertAt = intents.size();
                    Intent intent;
                    try {
                        intent = NavUtils.getParentActivityIntent(context, target);
                        while (intent != null) {
                            intents.add(insertAt, intent);
                            intent = NavUtils.getParentActivityIntent(context, intent.getComponent());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
                        // A bad component name in the parent metadata is rethrown as
                        // IllegalArgumentException.
                        throw new IllegalArgumentException(e);
                    }

                    intents.add(stackTop);
                    intents.add(playerIntent);
                    if (intents.isEmpty()) {
                        throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
                    }
                    Intent[] intentsArray = intents.toArray(
                        new Intent[intents.size()]);
                    // Only the root intent gets the task flags. CLEAR_TASK with NEW_TASK replaces
                    // any existing task, so Back from the player walks down the rebuilt stack;
                    // copying the intent leaves the list entry unchanged.
                    intentsArray[0] = new Intent(intentsArray[0]).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_TASK_ON_HOME |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starts the whole stack at once; only the top activity, the player, is
                    // created right away.
                    context.startActivities(intentsArray, null);
                }
            } else if (type.equals("new_message")) {
                Intent intent = new Intent(context, MessageActivity.class);
                context.startActivity(intent);
            } else if (type.equals("info")) {
              // Do nothing on the click of a info notification
            } else {
                IpCameraRecorderApp.log(Log.ERROR, "MessagingService", "processClickedNotification: unknown type: " + type);
            }
        } else {
            IpCameraRecorderApp.log(Log.ERROR, "MessagingService", "processClickedNotification: no type key");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8.0; this id must match the one used
            // in showNotification, or notifications on those versions have no channel to post to.
            CharSequence name = getString(R.string.event_notifications_channel);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(
                    "default_notification_channel_id_1",
                    name, importance);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
