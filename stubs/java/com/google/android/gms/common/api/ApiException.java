/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not rebuilt): only the members the app calls. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
