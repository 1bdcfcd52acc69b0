/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members the app calls. */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return "Alex Maria Riverside";
    }

    public String getEmail() {
        return "alex.google@fans.example";
    }

    public Uri getPhotoUrl() {
        return Uri.parse("https://google.example/photo/" + uid + ".jpg");
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return new Task<>(new GetTokenResult("local-firebase-token-" + uid), null);
    }
}
