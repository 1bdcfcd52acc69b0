/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members the app calls. */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
