/*
 * A dialog button handler that cancels the notification with id 2 through the application context
 * and stores the given time as the next trial notice. When the notice code is 6, it also logs web
 * API event 16 with an empty second argument. The activity passed to the constructor is not kept.
 */
package com.talvovio.ipcamerarecorder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

public class TrialNoticeCancelListener implements DialogInterface.OnClickListener {
    public final long noticeTime;
    public final int code;

    public TrialNoticeCancelListener(MainActivity activity, long noticeTime, int code) {
        this.noticeTime = noticeTime;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = IpCameraRecorderApp.getAppContext();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        // Save the next notice time
        TalvoVioCore.setTrialNextNotice(noticeTime);
        // Log the event for this notice code
        if (code == 6) {
            IpCameraRecorderApp.webApiLogEvent(16, "");
        }
    }
}
