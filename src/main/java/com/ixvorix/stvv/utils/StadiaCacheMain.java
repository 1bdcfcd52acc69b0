package com.ixvorix.stvv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvorix.stvv.bean.FanExperianceTab;
import com.ixvorix.stvv.bean.MatchCenterTab;
import com.ixvorix.stvv.rest.bean.LiveMatchData;
import com.ixvorix.stvv.rest.bean.MotmMatch;
import com.ixvorix.stvv.rest.bean.NavigationMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache: the server's device id, the push token, the language and the paths of the
 * downloaded images.
 */
public class StadiaCacheMain {
    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_TOKEN = "push_token";

    public static String LANGUAGE = "";
    public static String DEVICE_ID = "";
    /** Image addresses (or downloaded files) and links from the server, with their timestamps. */
    public static String homeBgFilepath = null;
    public static String homeBgTimestamp = null;
    public static String headerBgFilepath = null;
    public static String headerBgTimestamp = null;
    public static String sponsorImgFilepath = null;
    public static String sponsorImgTimestamp = null;
    public static String homescreenSponsorImgFilepath = null;
    public static String homescreenSponsorImgTimestamp = null;
    public static String homescreenSponsorImgLink = null;
    public static String specialSponsorImgFilepath = null;
    public static String specialSponsorImgTimestamp = null;
    public static String specialSponsorImgLink = null;
    public static String motmSponsorImgFilepath = null;
    public static String motmSponsorImgTimestamp = null;
    public static String motmSponsorImgLink = null;
    public static String motmBackgroundImgFilepath = null;
    public static String motmBackgroundImgTimestamp = null;
    public static String gtsSponsorImgFilepath = null;
    public static String gtsSponsorImgTimestamp = null;
    public static String gtsSponsorImgLink = null;
    public static String gtsBackgroundImgFilepath = null;
    public static String gtsBackgroundImgTimestamp = null;
    public static String gtaSponsorImgFilepath = null;
    public static String gtaSponsorImgTimestamp = null;
    public static String gtaSponsorImgLink = null;
    public static String gtaBackgroundImgFilepath = null;
    public static String gtaBackgroundImgTimestamp = null;
    public static String pollSponsorImgFilepath = null;
    public static String pollSponsorImgTimestamp = null;
    public static String pollSponsorImgLink = null;
    public static List<FanExperianceTab> fanExperianceTabs = new ArrayList<FanExperianceTab>();
    public static List<MatchCenterTab> matchCenterTabs = new ArrayList<MatchCenterTab>();
    public static boolean lotteryEnabled = false;
    public static String buyLotteryLink = null;
    /** The server's extra drawer items, in their order. */
    public static ArrayList<NavigationMenuItem> navMenuItems = new ArrayList<NavigationMenuItem>();
    public static String currentVersionName = "";
    /** The match being played now, or null. */
    public static LiveMatchData liveMatchData = null;
    /** The man-of-the-match history: current matches first, then past ones. */
    public static ArrayList<MotmMatch> motmHistory = new ArrayList<MotmMatch>();
    /** Whether a ticket (or parking) order was bought straight from its match, season or not. */
    public static boolean directTicketOrParking = false;
    public static boolean directSeasonTicketOrParking = false;
    /** Which screen opened the ticket sales (1: the schedule). */
    public static int shopAndTicketSaleFragmentFrom = 0;
    public static boolean checkedNewVersion = false;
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
