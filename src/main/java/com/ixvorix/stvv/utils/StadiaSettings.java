/*
 * Holds the app's configuration as static fields: team and venue strings, feature switches, date
 * formats, notification keys, menu positions and layout sizes. The final fields are fixed
 * constants. The non-final ones, such as the has-flags, NOTIF_CHANGED, LEAGUE_NAME,
 * DATE_TIME_LOCALE and BARCODE_OR_QRCODE, are shared mutable state: any code in the process can
 * reassign them, and every later reader sees the new value.
 */
package com.ixvorix.stvv.utils;

import java.util.Locale;

public class StadiaSettings {
	
	public static final String APP_ID = "YOUR_APP_ID";

	public static final String TEAM_ID = "FOR";
	public static final String TEAM_NAME = "Riverside United";
	public static final String STADIUM_NAME = "Riverside United Stadion";
	/**
	 * SWUtil compares this against the whole cleaned SSID, ignoring case.
	 */
	public static final String SUPPORTED_SSID = "Riverside United WiFi";
	public static final String NEWS_SOURCE = "Riverside United";
	public static final String TWEET_TAG = "Riverside United";
	
	/**
	 * These feature switches are not final, so a change made at runtime applies to every reader
	 * from then on.
	 */
	public static boolean hasMOTM = true;

	public static boolean hasFacebook = false;
	
	public static boolean hasTwitter = true;
	public static boolean hasInstagram = false;
	
	public static boolean hasWiFi = false;
	
	public static boolean hasTicketing = true;
	public static boolean hasPoll = true;
	
	public static boolean hasGTS = true;
	public static boolean hasGTA = false;
	
	public static boolean hasFacebookLogin = false;

	public static boolean hasGoogleLogin = false;

	public static final String DB_NAME = "app_riverside" + "" + ".db"; // SQLlite DB-file name

	public static final String PAID_STRIPE = "stripe";
	public static final String PAID_IDEAL = "ideal";
	
	/**
	 * The default locale is read once, when the class loads, so a later change of device locale is
	 * not picked up unless this field is reassigned.
	 */
	public static Locale DATE_TIME_LOCALE = Locale.getDefault(); // use phone default
	
	public static final String DATETIME_FORMAT = "dd MMM yyyy HH:mm:ss";
	public static final String DATETIME_GAME_FORMAT = "dd.MM.yyyy HH:mm";
	public static final String DATE_TIMEZONE = "CET";

	public static boolean NOTIF_CHANGED = false; // flag to mark notification changes
	
	public static final String FIXTURES_IMPORT_URL = null; // url used for fixtures import

	public static final String NOTIF_MATCH_DATA = "match_data";
	public static final String NOTIF_GOALS = "goals";
	public static final String NOTIF_PROMOTIONS = "promotions";
	
	public static final int ABE_LENSTRA_STADION = 11;
	
	public static String LEAGUE_NAME = "Eredivisie"; // default league name
	
	public static final int API_VERSION = 2; // API version to be used for WS calls

	/**
	 * Every menu entry has its own position, but the constants are not listed in numeric order.
	 * Look an entry up by its constant name rather than by its place in this list.
	 */
	public static final int HOME_MENU_POSITION = 1;
	public static final int LATEST_MENU_POSITION = 2;
	public static final int MATCHES_MENU_POSITION = 3;
	public static final int FANZONE_MENU_POSITION = 10;
	public static final int LOTTERY_MENU_POSITION = 9;
	public static final int CUP_MENU_POSITION = 8;
	public static final int LEAGUE_MENU_POSITION = 7;
	public static final int TEAM_MENU_POSITION = 6;
	public static final int VIDEO_MENU_POSITION = 5;
	public static final int ORDERS_MENU_POSITION = 4;
	public static final int PROFILE_MENU_POSITION = 12;
	public static final int SETTINGS_MENU_POSITION = 13;
	public static final int ABOUT_MENU_POSITION = 14;
	public static final int ACADEMY_MENU_POSITION = -3;

	/**
	 * Every Log call in the utility classes here uses this tag.
	 */
	public static final String TAG = "SC_FOR";

	public static final int STADIUM_ID = 1;

	public static final float TAB_SIZE_LEAGUE = 300;

	public static final float TAB_SIZE_MATCHES = 420;

	public static final float TAB_SIZE_MEDIA = 300;

	public static final float TAB_SIZE_MOTM = 300;

	public static final float TAB_SIZE_SETTINGS = 300;

	public static final float TAB_SIZE_FAN_EXPERIENCE = 800;

	public static final float TAB_SIZE_NEWS = 600;

	public static final float TAB_SIZE_PROFILE = 480;

	public static final String UPDATE_PATH = "Riverside-Update";

	public static int BARCODE_OR_QRCODE = 2; // 1- use barcode; 2 - use qrcode

}
