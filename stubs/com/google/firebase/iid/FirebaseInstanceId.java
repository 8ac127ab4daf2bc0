// Stand-in for Firebase Instance ID, the push service's registration, which is not served here:
// this install's token is made once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    /**
     * Never null or refreshed, unlike the real token, which may be null before registration
     * completes.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
