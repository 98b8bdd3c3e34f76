// Stand-in for Firebase (com.google.firebase), which needs Google Play services and a registered
// Firebase project, neither of which is available here. The token is a random UUID made once per
// process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * Made anew at every process start; the real token persists across runs until it is reset.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
