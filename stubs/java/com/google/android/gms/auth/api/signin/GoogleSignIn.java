/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not rebuilt): only the members the app calls. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * No real Google sign-in is possible here: a sign-in activity that returned any data stands for a
 * user who accepted, and signs in one fixed local account; no data means it was cancelled.
 */
public final class GoogleSignIn {
    public static final String LOCAL_ACCOUNT_ID = "20002";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException("sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(LOCAL_ACCOUNT_ID, "local-google-id-token"), null);
    }
}
