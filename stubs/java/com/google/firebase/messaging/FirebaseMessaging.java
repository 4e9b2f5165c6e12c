// Stand-in for Firebase Cloud Messaging, which needs Google's servers: it remembers the topics
// this device is subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new TreeSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /**
     * Firebase has no such method; this one returns a sorted copy.
     */
    public Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
