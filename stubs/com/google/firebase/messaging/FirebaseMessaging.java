// Stand-in for Firebase Messaging's FirebaseMessaging (not served here). There is no Firebase
// server: subscribing only records the topic.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new HashSet<String>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Returns nothing here, unlike the library's method, which returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
