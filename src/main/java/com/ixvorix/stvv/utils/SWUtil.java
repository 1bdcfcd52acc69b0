/*
 * Decides whether a WiFi network is the supported venue network, checks whether any connection is
 * up, and swaps English match-status phrases for localized ones. SSIDs are normalized by cleanSSID
 * and then compared with StadiaSettings.SUPPORTED_SSID.
 */
package com.ixvorix.stvv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixvorix.stvv.R;

public class SWUtil {
	/**
	 * Many log calls in these utility classes check this flag first, while others log regardless.
	 * Because it is not final, code can turn it off at runtime.
	 */
	public static boolean logSW = true;
	public static boolean logSWL = false;
	
	public static boolean isSupportedNetwork(String ssid, String bssid) {
		boolean res = false;
		
		// A null SSID gives false and skips the log line.
		if(ssid != null) {
			res = (isStadiaPublic(ssid, bssid) );
			
			if(logSW) Log.d(StadiaSettings.TAG, "SWUtil.isSupportedNetwork: ssid=" + ssid + " res=" + res);
		}
		
		return res;
	}
	
	private static boolean isStadiaPublic(String ssid, String bssid) {
		String cleanedSSID = cleanSSID(ssid);
		
		// The whole cleaned SSID must equal SUPPORTED_SSID, ignoring case; a longer SSID
		// that only starts with it does not match. The bssid plays no part.
		if(cleanedSSID != null && cleanedSSID.equalsIgnoreCase(StadiaSettings.SUPPORTED_SSID)) return true;
		return false;
	}
	
	public static boolean haveConnection(Context ctx) {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conMgr.getActiveNetworkInfo();
			// Returns false when there is no active network or the active network is not
			// connected.
			if(network != null && network.isConnected()) {
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception ex) {
			if(logSW) Log.d(StadiaSettings.TAG, "SWUtil.haveConnection: " + ex.getMessage());
		}
		// This point is reached only when the lookup throws, and the device is then treated as
		// online.
		return true;
	}
	
	public static String cleanSSID(String ssid) {
		String theSSID = null;
		
		if(ssid != null) {
			// Every double quote is removed, so a quoted value such as "Net" becomes Net.
			theSSID = ssid.replace("\"", "");
			// The "0x" test is made on the raw input, and a match gives null.
			if("0x".equalsIgnoreCase(ssid)) theSSID = null;
		}
		return theSSID;
	}
	
	public static String translateStatus(String status, Context ctx){
		try {
				// replaceAll reads its second argument as a replacement pattern, so a localized
				// text containing $ or a backslash can throw. The catch then returns whatever was
				// replaced up to that point, and a null status comes back as null. "Match Started"
				// and "First Half" both map to the same first_half text.
				status = status.replaceAll("Match Started", ctx.getString(R.string.first_half));
				status = status.replaceAll("First Half", ctx.getString(R.string.first_half));
				status = status.replaceAll("Live Match", ctx.getString(R.string.live_match));
				status = status.replaceAll("Today's Match", ctx.getString(R.string.todays_match));
				status = status.replaceAll("Second Half", ctx.getString(R.string.second_half));
				status = status.replaceAll("Half Time", ctx.getString(R.string.half_time));
				status = status.replaceAll("Full Time", ctx.getString(R.string.full_time));
		} catch (Exception e) {
		}
		return status;
	}

}
