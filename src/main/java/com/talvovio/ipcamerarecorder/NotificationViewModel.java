/*
 * Holds the latest notification event, a timestamp and an integer code, in LiveData that observers
 * of this ViewModel receive.
 */
package com.talvovio.ipcamerarecorder;

public class NotificationViewModel extends androidx.lifecycle.ViewModel {
    public final androidx.lifecycle.MutableLiveData<NotificationEvent> notificationLiveData = new androidx.lifecycle.MutableLiveData<>();

    public static class NotificationEvent {
        public long timestamp;
        public int code;

        public NotificationEvent(long timestamp, int code) {
            this.timestamp = timestamp;
            this.code = code;
        }
    }

    public void postNotification(long timestamp, int code) {
        // setValue must run on the main thread. Each call replaces the stored event, so an
        // observer that becomes active later sees only the latest one.
        notificationLiveData.setValue(new NotificationEvent(timestamp, code));
    }
}
