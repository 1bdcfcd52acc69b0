package com.ixvorix.stvv;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.ixvorix.stvv.utils.StadiaCacheMain;

/**
 * The application: it knows whether one of its screens is in the foreground, and fills the
 * cache with the app's version and the home background kept from an earlier run.
 */
public class StadiaApp extends Application {
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            StadiaCacheMain.currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            StadiaCacheMain.currentVersionName = "";
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        StadiaCacheMain.homeBgTimestamp = prefs.getString(getString(R.string.pref_homeBgTimestamp), null);
        StadiaCacheMain.homeBgFilepath = prefs.getString(getString(R.string.pref_homeBgFilepath), null);
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
