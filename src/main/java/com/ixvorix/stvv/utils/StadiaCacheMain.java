package com.ixvorix.stvv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide cache: the server's device id, the push token, the language and the paths of the
 * downloaded images.
 */
public class StadiaCacheMain {
    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_TOKEN = "push_token";

    public static String LANGUAGE = "";
    public static String DEVICE_ID = "";
    public static String sponsorImgFilepath = null;
    /**
     * Whether a Google sign-up asks for GET_ACCOUNTS when it is not granted yet.
     */
    public static boolean checkGetAccounts = true;

    public static void checkAndSetLanguage(Activity activity) {
        LANGUAGE = LocaleHelper.getLanguage(activity);
    }

    public static String getDeviceId(Context ctx) {
        DEVICE_ID = prefs(ctx).getString(PREF_DEVICE_ID, "");
        return DEVICE_ID;
    }

    public static void addDeviceIdToPrefences(String deviceId, Context ctx) {
        prefs(ctx).edit().putString(PREF_DEVICE_ID, deviceId).apply();
        DEVICE_ID = deviceId;
    }

    public static String getRegistrationId(Context ctx) {
        return prefs(ctx).getString(PREF_TOKEN, "");
    }

    public static void addTokenToPrefences(String token, Context ctx) {
        prefs(ctx).edit().putString(PREF_TOKEN, token).apply();
    }

    /**
     * Forgets what belongs to the previous user, so the next request reads the new profile.
     */
    public static void resetUserCache() {
        ProfileUtils.customerId = "-2";
    }

    /**
     * As resetUserCache; the app keeps no cart of its own, so nothing else differs.
     */
    public static void resetUserCacheWOCart() {
        resetUserCache();
    }

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
