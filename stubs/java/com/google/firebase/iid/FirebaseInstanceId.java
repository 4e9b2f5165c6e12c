// Stand-in for Firebase Instance ID, which needs Google's servers: the token is made once and
// kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        // This never returns null, while Firebase's may return null early.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
