package com.ixvorix.stvv;

import android.app.Application;

/**
 * The application: it knows whether one of its screens is in the foreground.
 */
public class StadiaApp extends Application {
    private static boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
