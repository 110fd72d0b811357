/*
 * A dialog button handler that does the same bookkeeping as the cancel handler and then opens
 * PurchaseActivity. The bookkeeping cancels notification 2, stores the next notice time and logs
 * event 16 for code 6.
 */
package com.talvovio.ipcamerarecorder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class TrialPurchaseClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final long noticeTime;
    public final int code;

    public TrialPurchaseClickListener(MainActivity activity, long noticeTime, int code) {
        this.activity = activity;
        this.noticeTime = noticeTime;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel the notification
        Context context = IpCameraRecorderApp.getAppContext();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);

        // Save the next notice time
        TalvoVioCore.setTrialNextNotice(noticeTime);

        // Log event for specific code
        if (code == 6) {
            IpCameraRecorderApp.webApiLogEvent(16, "");
        }

        // Navigate to PurchaseActivity
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra("SOURCE", 4);
        activity.startActivity(intent);
    }
}
