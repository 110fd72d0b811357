/*
 * When a token-deletion task finishes, whether it succeeded or failed, logs this and calls
 * MessagingService.fetchFcmToken with false.
 */
package com.talvovio.ipcamerarecorder;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class DeleteTokenListener implements OnCompleteListener<Void> {
    @Override
    public void onComplete(Task<Void> task) {
        IpCameraRecorderApp.log(Log.DEBUG, "MessagingService", "deleteToken: onComplete");
        MessagingService.fetchFcmToken(false);
    }
}
