/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): only the members the app calls. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
