// Stand-in for Firebase Messaging's RemoteMessage (not served here), read from the extras of the
// Intent that FirebaseMessagingService received.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getFrom() {
        return extras.getString("from");
    }

    // Every extra but "from" and the notification's title and body.
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("notification.")) {
                // Every extra is turned into text here, strings or not, while Firebase's getData
                // keeps only string values and leaves out its own "google." and "gcm." keys.
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    // Null when the message has neither a title nor a body.
    public Notification getNotification() {
        if (!extras.containsKey("notification.title") && !extras.containsKey("notification.body")) {
            return null;
        }
        return new Notification(extras.getString("notification.title"), extras.getString("notification.body"));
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
