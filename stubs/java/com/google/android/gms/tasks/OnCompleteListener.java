/* Stand-in for Google Sign-In (play-services-auth; a sign-in service, not rebuilt): only the members the app calls. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
