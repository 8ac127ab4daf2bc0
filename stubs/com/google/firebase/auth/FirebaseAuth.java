// Stand-in for Firebase Authentication, a sign-in service that is not served here and is not
// rebuilt: nobody is signed in unless a test signs a user in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    /**
     * Kept only in memory, unlike Firebase Authentication, which keeps a sign-in across app
     * restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Stands for a sign-in made outside the app: a test's call; null signs the user out. */
    public synchronized void setCurrentUser(String uid) {
        currentUser = uid == null ? null : new FirebaseUser(uid);
    }
}
