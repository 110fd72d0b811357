/*
 * Completion listener whose callback does nothing, used where a task's outcome, such as Google
 * sign-out, needs no handling.
 */
package com.talvovio.ipcamerarecorder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class NoOpCompleteListener implements OnCompleteListener<Void> {
    public NoOpCompleteListener(GoogleSignInHelper googleSignInHelper) {
    }

    @Override
    public void onComplete(Task<Void> task) {
        // do nothing
    }
}
