/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members the app calls. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Signs in with a Google credential that carries an id token, as one fixed local user.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            return new Task<>(null, new IllegalArgumentException("no id token"));
        }
        currentUser = new FirebaseUser("firebase-uid-1");
        return new Task<>(new AuthResult() {
        }, null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
