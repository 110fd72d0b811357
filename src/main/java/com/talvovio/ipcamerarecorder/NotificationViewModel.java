package com.talvovio.ipcamerarecorder;

public class NotificationViewModel extends androidx.lifecycle.z_2 {
    public final androidx.lifecycle.q_2<NotificationEvent> notificationLiveData = new androidx.lifecycle.q_2<>();

    public static class NotificationEvent {
        public long timestamp;
        public int code;

        public NotificationEvent(long timestamp, int code) {
            this.timestamp = timestamp;
            this.code = code;
        }
    }

    public void postNotification(long timestamp, int code) {
        notificationLiveData.j(new NotificationEvent(timestamp, code));
    }
}
