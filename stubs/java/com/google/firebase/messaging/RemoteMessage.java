/* Stand-in for Firebase Cloud Messaging: a received data message. */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return "standin-sender";
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Only data messages are sent here, so there is never a notification payload. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
