/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): only the members the app calls. */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
