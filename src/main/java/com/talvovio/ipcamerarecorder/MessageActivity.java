/*
 * Shows the support conversation and lets the user send a message with an optional picked image
 * and log file through IpCameraRecorderApp. loadMessages polls the app's message set on the
 * main-thread handler every 100 ms until it leaves the loading state, then fills the RecyclerView
 * and resets the static unreadCount. A picked gallery image is scaled into a preview and
 * re-encoded as a JPEG in the cache directory, and that file's path is what gets sent. A local
 * broadcast receiver, registered only between onResume and onPause, reloads messages when
 * MessagingService reports a new one. MessagingService also reads the static isForeground flag to
 * decide whether to post a system notification.
 */
package com.talvovio.ipcamerarecorder;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovio.cameracloud.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import base.AppBaseActivity;

public class MessageActivity extends AppBaseActivity {
    /**
     * Created without a looper argument, so it is bound to the thread that builds the activity and
     * posted runnables may touch views; the progress dialog's cancel listener clears this queue to
     * stop polling.
     */
    public final Handler handler = new Handler();

    public RecyclerView conversationList;
    public EditText messageInput;
    public ImageView attachedPreview;
    public CheckBox attachLogCheckBox;
    /**
     * Seeded from the ATTACH_LOG intent extra, then re-read from the checkbox on every send.
     */
    public boolean attachLog = false;
    public BroadcastReceiver newMessageReceiver;
    /**
     * Null means no image is attached; the attach button uses this to choose between picking and
     * clearing, and send passes an empty string in its place.
     */
    public String attachedImagePath = null;
    /**
     * True between onResume and onPause; MessagingService skips the system notification for new
     * messages while it is set.
     */
    public static boolean isForeground;

    /**
     * Incremented by MessagingService for each new_message push and reset to zero after a
     * successful load.
     */
    public static int unreadCount;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Posts the in-process NEW_MESSAGE_CMD broadcast that newMessageReceiver listens for;
     * MessagingService calls it too.
     */
    public static void sendNewMessageBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("NEW_MESSAGE_CMD"));
    }

    /**
     * Loads asynchronously: the first check runs 100 ms later, and each further check re-posts the
     * same runnable, so a status that stays 1 until 350 ms is seen as finished on the fourth poll,
     * at 400 ms. With showProgress, cancelling the dialog drops all pending polls and finishes the
     * activity.
     */
    public void loadMessages(final boolean showProgress) {
        if (showProgress) {
            IpCameraRecorderApp.showCancellableProgressDialog(this, "",
                    true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handler.removeCallbacksAndMessages(null);
                            finish();
                        }
                    });
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Conversation c = IpCameraRecorderApp.getMessageSet();
                if (c.status == 1) {
                    // Still loading, poll again
                    handler.postDelayed(this, 100);
                } else {
                    // Dismissed only on the path that showed it, and only once loading has ended,
                    // whether it succeeded or failed.
                    if (showProgress) {
                        IpCameraRecorderApp.dismissProgressDialog();
                    }
                    if (c.status == 0) {
                        // A new adapter is built on every load instead of updating the old one.
                        MessageAdapter messageAdapter = new MessageAdapter(Arrays.asList(c.messages));
                        conversationList.setAdapter(messageAdapter);
                        // Jumps to the last message so the latest entry is in view.
                        conversationList.scrollToPosition(c.messages.length - 1);
                        unreadCount = 0;
                        // unreadCount is zeroed before broadcasting, so this activity's own
                        // receiver sees zero and does not start another load.
                        sendNewMessageBroadcast(MessageActivity.this);
                    } else {
                        // Any status other than 0 or 1 is treated as a failure and shows only a
                        // generic error dialog.
                        IpCameraRecorderApp.showOptionsDialog(MessageActivity.this,
                                "Error", null, R.string.ok);
                    }
                }
            }
        }, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String path = "";
                Cursor cursor = null;
                try {
                    // Asks the content resolver for the picked image's file-path column; this
                    // value is replaced by the cache file path below once re-encoding starts.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    cursor = getContentResolver().query(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } catch (Exception e) {
                    IpCameraRecorderApp.log(Log.ERROR, "MessageActivity",
                            "getRealPathFromURI Exception : " + e.toString());
                } finally {
                    // Closed in finally so the cursor is released even when the lookup throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                attachedImagePath = path;
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    int height = 200;
                    // Keeps the aspect ratio at a fixed height: a 4000x3000 photo gives width
                    // (int)(200*4000/3000) = 266.
                    int width = (int)(((float)height * bmp.getWidth()) / (float)bmp.getHeight());
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
                    attachedPreview.setImageBitmap(scaled);
                    // The file name never changes, so each pick overwrites the previous attachment
                    // file.
                    File f = new File(getCacheDir(), "image.jpg");
                    attachedImagePath = f.getAbsolutePath();
                    try {
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        int quality = 90;
                        // Starts at quality 90 and drops by 10 until the bytes fit: for example
                        // 1.4 MB at 90, 1.1 MB at 80 and 0.9 MB at 70 writes the quality-70
                        // encoding.
                        do {
                            // Reset before each attempt so only the latest encoding is measured
                            // and written.
                            bao.reset();
                            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bao);
                            IpCameraRecorderApp.log(Log.DEBUG, "MessageActivity", "Image compressed : " + quality + " - " + bao.size());
                            quality -= 10;
                        } while (bao.size() > 1000000);
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(bao.toByteArray());
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        IpCameraRecorderApp.log(Log.ERROR, "MessageActivity", "Image write failed: " + e.getMessage() + " - " + attachedImagePath);
                        attachedImagePath = null;
                        return;
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    IpCameraRecorderApp.log(Log.ERROR, "MessageActivity", "getBitmap failed: " + e.getMessage());
                    attachedImagePath = null;
                    return;
                }
                // Reached only when both decoding and writing succeeded.
                attachedPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpCameraRecorderApp.applyLanguage(this);

        attachLog = getIntent().getBooleanExtra("ATTACH_LOG", false);

        setTitle(R.string.contact_us_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.activity_message);

        messageInput = findViewById(R.id.messageEditText);
        attachLogCheckBox = findViewById(R.id.attachLogCheckBox);
        // Pre-ticks the log checkbox when the caller asked for the log to be attached.
        attachLogCheckBox.setChecked(attachLog);
        conversationList = (RecyclerView) findViewById(R.id.conversationRecyclerView);
        conversationList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        llm.setReverseLayout(false);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // field.
        llm.setStackFromEnd(true);
        conversationList.setLayoutManager(llm);

        ImageButton attachButton = findViewById(R.id.attachImageButton);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: with no attachment it opens the gallery picker, which
                // reports back to onActivityResult as request 1; otherwise it removes the
                // attachment.
                if (attachedImagePath == null) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 1);
                } else {
                    attachedImagePath = null;
                    // INVISIBLE rather than GONE keeps the preview's layout space reserved.
                    attachedPreview.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Assigned after the click listener is set; the listener reads it only when clicked.
        attachedPreview = findViewById(R.id.attachedPreviewImageView);

        ImageButton sendButton = (ImageButton) findViewById(R.id.sendImageButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checkbox and then unticks it, so the log is attached to this one
                // message only.
                attachLog = attachLogCheckBox.isChecked();
                attachLogCheckBox.setChecked(false);
                String logFileAttachment = "";
                if (attachLog) {
                    logFileAttachment = AppUtils.prepareLogFile(MessageActivity.this, true);
                }
                // Empty strings stand for no log file and no image.
                IpCameraRecorderApp.sendMessage(
                        messageInput.getText().toString(),
                        logFileAttachment,
                        attachedImagePath != null ? attachedImagePath : "");
                // Refreshes without a progress dialog so the sent message appears; the
                // confirmation dialog is given a MessageInputResetListener for this activity.
                loadMessages(false);
                IpCameraRecorderApp.showOptionsDialog(MessageActivity.this,
                        getString(R.string.message_sent),
                        new MessageInputResetListener(MessageActivity.this),
                        R.string.ok);
            }
        });

        loadMessages(true);

        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads only while unread messages are pending, which is what keeps the
                // broadcast sent at the end of loadMessages from looping.
                if (unreadCount > 0) {
                    loadMessages(false);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        // Pairs with registration in onResume, so the receiver is only registered while the screen
        // is in the foreground and never twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        IpCameraRecorderApp.log(Log.DEBUG, "MessageActivity", "onRequestPermissionsResult: " + requestCode);
        if (requestCode == 2) {
            if (permission[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set together with registering the receiver, so both change at the same
        // foreground boundary as in onPause.
        isForeground = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver,
                new IntentFilter("NEW_MESSAGE_CMD"));
    }
}
