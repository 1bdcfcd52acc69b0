/*
 * Holds the app's endpoint and link strings as public static fields that other code reads and may
 * reassign at run time, since none of them is final.
 */
package com.ixvorix.stvv.utils;

public class HttpUtilsLinks {

    /**
     * Other code can read or set this flag, and nothing in this class acts on it.
     */
    public static boolean TEST = false;

    /**
     * Each endpoint is one path under the same HTTPS API host, so a host change must be made in
     * every one of these lines.
     */
    public static String FEED_URL = "https://api.example/v2/feed";
    public static String PARKING_URL = "https://api.example/v2/parking";
    public static String WALLET_URL = "https://api.example/v2/wallet";
    public static String TICKETS_URL = "https://api.example/v2/tickets";
    public static String COUPON_URL = "https://api.example/v2/coupon";
    public static String AUTH_URL = "https://api.example/v2/auth";
    public static String MERCHANDISE_URL = "https://api.example/v2/merchandise";
    public static String ORDER_URL = "https://api.example/v2/order";
    public static String SCHEDULE_URL = "https://api.example/v2/schedule";
    public static String TEAM_URL = "https://api.example/v2/team";
    public static String CUSTOMER_URL = "https://api.example/v2/customer";
    public static String FAN_NOTIFICATION_URL = "https://api.example/v2/notification";
    public static String STRIPE_URL = "https://api.example/v2/stripe";
    public static String WIFI_URL = "https://api.example/v2/wifi";
    public static String APP_URL = "https://api.example/v2/app";
    public static String CRM_URL = "https://api.example/v2/sro";
    public static String LOTTERY_URL = "https://api.example/v2/lottery";
    public static String MAN_OF_THE_MATCH_URL = "https://api.example/v2/motm";
    public static String GENERAL_URL = "https://api.example/v2/general";
    public static String AD_STATS_URL = "https://api.example/v2/advertisement";
    public static String SAVE_RADIUS_USER_URL = "https://api.example/v2/radius";
    public static String CHECK_VERSION_URL = "https://api.example/v2/version";
    public static String FAN_EXPERIENCE_URL = "https://api.example/v2/fanexperience";

    public static String LOTTERY_PRIZE_LIST_URL = "https://lottery.example/webview/prizes.php";

    public static String TERMS_URL = "https://www.club.example/disclaimer";
    /**
     * Has no initializer, so this field and the next stay null until assigned, unlike the social
     * links below, which start as empty strings.
     */
    public static String SAVE_LOGIN_STATS_URL;
    public static String SAVE_CONNECT_STATS_URL;

    /**
     * These match web-view bases end in a slash, so a path segment appended to them lands inside
     * that folder.
     */
    public static String MATCH_STATS_BASE_URL = "http://webview.example/FOR/stats/nl/";
    public static String MATCH_LINEUPS_BASE_URL = "http://webview.example/FOR/teams/nl/";
    public static String MATCH_EVENTS_BASE_URL = "http://webview.example/FOR/events/nl/";
    public static String MATCH_COMMENTARY_BASE_URL = "http://webview.example/FOR/commentary/nl/";
    public static String MATCH_DETAILS_BASE_URL = "http://webview.example/FOR/info/nl/";
    public static String ACADEMY_MENU_BASE_URL = "https://content.example/content/academy-android.php";
    public static String SOCIAL_TWITTER_URL = "";
    public static String SOCIAL_FACEBOOK_URL = "";
    public static String SOCIAL_YOUTUBE_URL = "";
    public static String SOCIAL_INSTAGRAM_URL = "";
    public static String SOCIAL_FACEBOOK_ID = "";
    public static String SOCIAL_SPOTIFY_URL = "";

    public static String PAYMENT_ACTIVITY_DEEP_LINK = "clubapp://app." + "club" + ".example" + ".paymentactivity";
    public static String FANSHOP_ACTIVITY_DEEP_LINK = "clubapp://app." + "club" + ".example" + ".fanshop";

}
