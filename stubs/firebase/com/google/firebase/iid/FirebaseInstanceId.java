// Stand-in (stubs/) for Firebase Cloud Messaging, which needs Google Play services and Google's
// servers.
package com.google.firebase.iid;

import java.util.UUID;

/** This install's push token: a random one, the same for the life of the process. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    /**
     * A new token each process run, where Firebase's survives restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
