package com.talvovio.ipcamerarecorder;

import android.util.Log;

public class DeleteTokenListener implements j8.b_2<Void> {
    @Override
    public void b(com.google.android.gms.tasks.c_2<Void> task) {
        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "deleteToken: onComplete");
        MessagingService.fetchFcmToken(false);
    }
}
