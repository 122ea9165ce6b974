// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage, which no
// registry here serves: a push message made from a Bundle (or Map) of strings. The keys
// "gcm.notification.title" and "gcm.notification.body" make its notification; the other keys are
// its data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String KEY_TITLE = "gcm.notification.title";
    public static final String KEY_BODY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only the title and body keys are kept out of the data here, unlike FCM, which also
            // drops its other reserved "gcm." and "google." keys.
            if (value != null && !key.equals(KEY_TITLE) && !key.equals(KEY_BODY)) {
                data.put(key, value.toString());
            }
        }
        String title = bundle.getString(KEY_TITLE);
        String body = bundle.getString(KEY_BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public RemoteMessage(Map<String, String> values) {
        this(toBundle(values));
    }

    private static Bundle toBundle(Map<String, String> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : values.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        return bundle;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message carries no notification part. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
