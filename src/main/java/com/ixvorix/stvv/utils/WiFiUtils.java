/*
 * Wraps WifiManager and ConnectivityManager queries used for the venue hotspot. It reads the MAC
 * address and SSID, checks that the device is on the supported network and online, switches WiFi
 * on or off, and logs off. Support checks go through SWUtil.isSupportedNetwork, and each positive
 * result sets the shared flag StadiaHome.hasSwSsid, which nothing here ever clears. Log-off takes
 * the URL stored in the default shared preferences, adds an erase-cookie parameter and either
 * requests it directly or passes it to LogOffService. Nearly every method catches its exceptions
 * and returns a default value.
 */
package com.ixvorix.stvv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.wispr.LogOffService;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class WiFiUtils {
	/**
	 * Asks WifiManager first and falls back to reading the wlan0 interface. The fallback never
	 * returns null, so null comes back only when an exception is thrown before the fallback runs.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		try {
			if(context != null) {
				WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if(wm != null) {
					WifiInfo wi = wm.getConnectionInfo();
					if(wi != null) {
						macAddress = wi.getMacAddress(); 
					}
				}
			}
			
			// An empty result or this fixed value is treated as unidentified, and the interface is
			// read instead.
			if(macAddress == null || "".equals(macAddress) || "02:00:00:00:00:00".equals(macAddress)) {
				//try other source if we could not identify the mac address as espected
				macAddress = getMacAddress2();
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "getMacAddress: Error:" +  ex.getMessage());
		}
		return macAddress;
	}
	
	public static String getMacAddress2() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the first interface named wlan0, ignoring case, is read, because the loop
				// returns from inside its body.
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder mac = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two lowercase hex digits followed by a colon. 0x0A gives
					// "0a", and a negative byte such as -1 gives "ff" through the mask, which
					// never needs padding.
					mac.append((b >= 0 && b < 16 ? "0" : "") + Integer.toHexString(b & 0xFF) + ":");
				}

				if (mac.length() > 0) {
					// Removes the trailing colon left by the loop.
					mac.deleteCharAt(mac.length() - 1);
				}
				return mac.toString();
			} 
		} catch (Exception ex) {
			Log.e(StadiaSettings.TAG, "getMacAddress2: Error:" +  ex.getMessage());
		}
		// Returned when there is no wlan0 interface or when listing the interfaces throws.
		return "";
	}

	/**
	 * inputValue is returned unchanged when there is no manager or active network, or when a call
	 * throws. A network that is still connecting counts as online.
	 */
	public static boolean isOnline(Context context, boolean inputValue) {
		boolean isOnline = inputValue;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if(ni != null) {
					isOnline = ni.isConnectedOrConnecting();
				}
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "isOnline: Error:" +  ex.getMessage());
		}
		return isOnline;
	}

	public static boolean isWifiEnabled(Context context) {
		boolean wifiEnabled = false;
		try {
			if(context != null) {
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				if(wm != null) {
					wifiEnabled = wm.isWifiEnabled();
				}
			}
		} 
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "isWifiEnabled: Error:" +  ex.getMessage());
		}
		return wifiEnabled;
	}
	
	public static boolean enableWifi(Context context, boolean enable) {
		boolean ret = false;
		try {
			if(context != null) {
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				if(wm != null) {
					// Returns what setWifiEnabled reports. It gives false when the context or the
					// manager is missing or the call throws.
					ret = wm.setWifiEnabled(enable);
				}
			}
		} 
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "enableWifi: Error:" +  ex.getMessage());
		}

		return ret;
	}
	
	/**
	 * Only a supported network is probed, and the result is true only when the probe returns
	 * "SUCCESS", ignoring case. An IOException from the probe leaves the result false, but
	 * hasSwSsid stays set.
	 */
	public static boolean isConnectedWithInternet(Context context) {
		boolean connectedAndInternet = false;
		
		try {
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if(wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				if(wi != null) {
					String ssid = wi.getSSID();
					String bssid = wi.getBSSID();
					
					if(SWUtil.logSW) Log.v(StadiaSettings.TAG, "WiFiUtils.isConnectedWithInternet: Connected to SSID:" + ssid + ", bssid:" + bssid + ", supplicantState:" + wi.getSupplicantState());
					if(SWUtil.isSupportedNetwork(ssid, bssid)) {
						StadiaHome.hasSwSsid = true;
						try {
							connectedAndInternet = "SUCCESS".equalsIgnoreCase(HttpUtils.getUrl("http://partners.provider.example/online.php"));
						} catch (IOException e) {
							if(SWUtil.logSW) Log.e(StadiaSettings.TAG, "WiFiUtils.isConnectedWithInternet: Error trying to connect:" + e.getMessage());
						}
					}
				}
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "isConnectedWithInternet: Error:" +  ex.getMessage());
		}
		return connectedAndInternet;
	}
	
	/**
	 * Makes the same support check as isConnectedWithInternet but sends no probe request.
	 */
	public static boolean isConnectedToValidNetwork(Context context) {
		boolean connectedToValid = false;
		
		try {
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if(wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				if(wi != null) {
					String ssid = wi.getSSID();
					String bssid = wi.getBSSID();
					
					if(SWUtil.logSW) Log.v(StadiaSettings.TAG, "WiFiUtils.isConnectedWithInternet: Connected to SSID:" + ssid + ", bssid:" + bssid + ", supplicantState:" + wi.getSupplicantState());
					
					if(SWUtil.isSupportedNetwork(ssid, bssid)) {
						StadiaHome.hasSwSsid = true;
						
						connectedToValid = true;
					}
				}
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "isConnectedToValidNetwork: Error:" +  ex.getMessage());
		}
		return connectedToValid;
	}
	
	/**
	 * Returns the SSID exactly as WifiInfo reports it, without cleaning. It gives null when the
	 * network is not supported.
	 */
	public static String getConnectedNetworkSSID(Context context) {
		String validSSID = null;
		
		try {
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if(wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				if(wi != null) {
					String ssid = wi.getSSID();
					String bssid = wi.getBSSID();
					
					if(SWUtil.logSW) Log.v(StadiaSettings.TAG, "WiFiUtils.getConnectedNetworkSSID: Connected to SSID:" + ssid + ", bssid:" + bssid + ", supplicantState:" + wi.getSupplicantState());
					if(SWUtil.isSupportedNetwork(ssid, bssid)) {
						StadiaHome.hasSwSsid = true;
						validSSID = ssid;
					}
				}
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "getConnectedNetworkSSID: Error:" +  ex.getMessage());
		}
		return validSSID;
	}
	
	/**
	 * Unlike getConnectedNetworkSSID, returns the cleaned SSID of any network, supported or not.
	 */
	public static String getConnectedWiFiSSID(Context context) {
		String ssid = null;
		try {
			WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			
			if(wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				
				if(wi != null) {
					ssid = SWUtil.cleanSSID(wi.getSSID());
				}
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "getConnectedWiFiSSID: Error:" +  ex.getMessage());
		}
		return ssid;
	}
	
	public static void doScan(Context context) {
		try {
			if(SWUtil.logSW) Log.d(StadiaSettings.TAG, "WiFiUtils.doScan: Scan Button Clicked");
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wm != null) wm.startScan();
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "doScan: Error:" +  ex.getMessage());
		}
	}
	
	public static void disableWiFi(Context context) {
		try {
			if(SWUtil.logSW) Log.d(StadiaSettings.TAG, "WiFiUtils.disableWiFi: Scan Button Clicked");
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			if(wm != null) {
				// setWifiEnabled(false) is called only when WiFi is currently on.
				if(wm.isWifiEnabled()) {
					wm.setWifiEnabled(false);
				}
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "disableWiFi: Error:" +  ex.getMessage());
		}
	}

	public static String getLogOffUrl(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String logOffUrl = prefs.getString(ctx.getText(R.string.pref_logOffUrl).toString(), "");
		// A stored value that is empty or only whitespace becomes null, so callers need to test
		// for null only.
		if(logOffUrl != null) {
			logOffUrl = logOffUrl.trim();
			if(logOffUrl.length() == 0) logOffUrl = null;
		}
		return logOffUrl;
	}
	
	public static void doLogout(Context context) {
		try {
			String logOffUrl = getLogOffUrl(context);
			if(logOffUrl == null) logOffUrl = "http://wifi.venue.example/xml/logout"; //some default url
			
			if(logOffUrl != null) {
				// Appends erase-cookie=1 at most once, using & when the URL already has a query.
				// "logout?a=1" becomes "logout?a=1&erase-cookie=1", and "logout" becomes
				// "logout?erase-cookie=1".
				if(!logOffUrl.contains("erase-cookie=1")) {
					if(logOffUrl.contains("?")) logOffUrl += "&erase-cookie=1";
					else logOffUrl += "?erase-cookie=1";
				}
				try {
					// The response is ignored, and only an IOException is logged.
					HttpUtils.getUrl(logOffUrl);
				} catch (IOException e) {
					if(SWUtil.logSW) Log.e(StadiaSettings.TAG, "WiFiUtils.doLogout: Error loging off", e);
				}
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "doLogout: Error:" +  ex.getMessage());
		}
	}
	
	public static void doLogoutService(Context context, boolean appendEraseCookie, boolean turnOffWifi) {
		try {
			String logOffUrl = getLogOffUrl(context);
			if(logOffUrl == null) logOffUrl = "http://wifi.venue.example/xml/logout"; //some default url
			
			if(logOffUrl != null) {
				// Uses the same suffix rule as doLogout, applied only when appendEraseCookie is
				// true.
				if(appendEraseCookie) {
					if(!logOffUrl.contains("erase-cookie=1")) {
						if(logOffUrl.contains("?")) logOffUrl += "&erase-cookie=1";
						else logOffUrl += "?erase-cookie=1";
					}
				}
				
				Intent intent = new Intent(context, LogOffService.class);
				// The URL is sent under the same key name the preference is stored under. The
				// turnOffWifi flag goes under LogOffService.TURN_OFF_WIFI_KEY.
				intent.putExtra(context.getString(R.string.pref_logOffUrl), logOffUrl);
				intent.putExtra(LogOffService.TURN_OFF_WIFI_KEY, turnOffWifi); 
				context.startService(intent);
			}
		}
		catch(Exception ex) {
			Log.e(StadiaSettings.TAG, "doLogoutService: Error:" +  ex.getMessage());
		}
	}
}
