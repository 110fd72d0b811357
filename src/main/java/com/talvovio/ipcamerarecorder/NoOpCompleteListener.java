package com.talvovio.ipcamerarecorder;

public class NoOpCompleteListener implements j8.b_2<Void> {
    public NoOpCompleteListener(GoogleSignInHelper googleSignInHelper) {
    }

    @Override
    public void b(com.google.android.gms.tasks.c_2<Void> task) {
        // do nothing
    }
}
