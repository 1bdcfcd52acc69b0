package com.ixvorix.stvv.wispr;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.SWUtil;
import com.ixvorix.stvv.utils.StadiaSettings;
import com.ixvorix.stvv.utils.WiFiUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This Broadcast Receiver monitors peridically about which Network is in range
 * with the Stadium Wifi ID, and in case is not connected, try to do a connect.
 * 
 */
public class NetworkScanReceiver extends BroadcastReceiver {

	/**
	 * Static, so it is shared by every receiver instance. The first context that asks creates it.
	 */
	private static SharedPreferences mPreferences;
	/**
	 * As this receiver reacts to different kind of Intents it can be called
	 * several times a second, we will so limit it to once each 10 seconds.
	 */
	private static final int MIN_PERIOD_BTW_CALLS = 10*1000;

	/**
	 * Stores the time of the last handled call.
	 */
	private static long lastCalled = -1;


	@Override
	public void onReceive(Context context, Intent intent) {
		if (!StadiaSettings.hasWiFi) {
			return;
		}

		// Calls within 10 s (inclusive) of the last handled one are dropped, and dropped calls do
		// not move lastCalled. For example, calls at 0 s, 6 s and 11 s handle only the first and
		// the last.
		long currentTime = System.currentTimeMillis();
		if (SWUtil.logSW) {
			Log.d("SC_FOR", "NetworkScanReceiver.onReceive: Action Received: " + intent.getAction());
		}

		//It might be called several times at the same time, ignore.
		if (((lastCalled != -1) && ((currentTime - lastCalled) <= MIN_PERIOD_BTW_CALLS))) {
			if (SWUtil.logSW) {
				Log.v("SC_FOR", "NetworkScanReceiver.onReceive: Events to close, ignoring.");
			}
			return;
		}

		// Stamped before the active check, so a call made while the app is inactive still opens
		// the 10 s window.
		lastCalled = currentTime;

		boolean active = getPreferences(context).getBoolean(context.getString(R.string.pref_active), true);
		if (!active) {
			return;
		}

		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only scan results do any work. All other actions end here after updating the stamp.
		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			// Reset on every scan. It is set again by the branches below and by getSWNetwork.
			StadiaHome.hasSwSsid = false;
			int result = isAlreadyConnected(wifiMan, context);
			// After a login attempt, result 2 still takes the else branch below, which reports the
			// connected SSID.
			if (result == 2) {
				//connected to a supported network without internet access, try to log in again
				StadiaHome.hasSwSsid = true;
				NetworkReceiverUtils networkReceiverUtils = new NetworkReceiverUtils();
				networkReceiverUtils.tryToLogin(context, intent);
			}

			// "0" is what SCAN_DONE carries when no supported network is found.
			String currentSSID = "0";
			if (result == 0) {
				ScanResult scanResult = getSWNetwork(context, wifiMan);
				if (scanResult != null) {
					StadiaHome.hasSwSsid = true;
					if (SWUtil.logSW) {
						Log.d("SC_FOR", "NetworkScanReceiver.onReceive: Scan result found:"
								+ scanResult);
					}
					// Frequency is in MHz. Anything above 5000 is treated as the 5 GHz band.
					if (scanResult.frequency > 5000) {
						ProfileUtils.updateProfileWiFiType(context);
					}
					WifiConfiguration conf = lookupConfigurationByScanResult(wifiMan.getConfiguredNetworks(), scanResult);

					if (SWUtil.logSW) {
						if (conf != null) {
							Log.d("SC_FOR", "NetworkScanReceiver.onReceive: SW Predefined Network found:" + conf.SSID);
						}
					}

					if (conf == null) {
						//WifiConfiguration not yet configured for this network, create it
						conf = new WifiConfiguration();
						// WifiConfiguration expects the SSID in double quotes, while scan results
						// give it bare.
						conf.SSID = "\"" + scanResult.SSID + "\"";
						conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						conf.status = WifiConfiguration.Status.ENABLED;
						// addNetwork returns -1 on failure, and that value is then passed
						// unchanged to enableNetwork.
						conf.networkId = wifiMan.addNetwork(conf);
						wifiMan.saveConfiguration();
						conf.SSID = "\"" + scanResult.SSID + "\"";
					}

					if (SWUtil.logSW) {
						DateFormat dateFormatter = DateFormat.getDateTimeInstance();
						Log.v("SC_FOR", dateFormatter.format(new Date())
								+ " NetworkScanReceiver.onReceive: Selected network:"
								+ conf.SSID
						);
					}

					currentSSID = scanResult.SSID;

					// A true second argument asks the system to disable the other configured
					// networks, so this one is used.
					boolean enableNetworkResult = wifiMan.enableNetwork(conf.networkId, true);
					if (SWUtil.logSW) {
						Log.d("SC_FOR", "NetworkScanReceiver.onReceive: Trying to connect. enableNetwork returned:"
								+ enableNetworkResult);
					}
				}

				Intent updateIntent = new Intent();
				updateIntent.setAction("com.ixvorix.intent.action.REGISTER_RESPONSE");
				updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
				updateIntent.putExtra(StadiaHome.SCAN_DONE, currentSSID);
				context.sendBroadcast(updateIntent);
			} else {
				//we are already connected, hide the progress-bar if present
				String networkSsid = WiFiUtils.getConnectedNetworkSSID(context);
				if (networkSsid != null) {
					StadiaHome.hasSwSsid = true;
					String logoffSSID = getPreferences(context).getString(
							context.getText(R.string.pref_ssid).toString(),
							"").trim();
					// The default logoff URL and the SSID are written only once. Later connections
					// keep the stored values, even on a different SSID.
					if (logoffSSID.length() == 0) {
						//no SSID stored yet, store it together with the default logoff URL
						SharedPreferences.Editor prefsEditor = getPreferences(context).edit();
						prefsEditor.putString(context.getString(R.string.pref_logOffUrl), "http://wifi.stadium.example/xml/logout");
						prefsEditor.putString(context.getString(R.string.pref_ssid), networkSsid);
						prefsEditor.apply();
					}
				}

				Intent updateIntent = new Intent();
				updateIntent.setAction("com.ixvorix.intent.action.REGISTER_RESPONSE");
				updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
				updateIntent.putExtra(StadiaHome.SCAN_DONE, networkSsid != null ? networkSsid : currentSSID);
				context.sendBroadcast(updateIntent);

				if (SWUtil.logSW) {
					Log.d("SC_FOR", "NetworkScanReceiver.onReceive: Not connecting because a prefered network is available OR it's already connected");
				}
			}

			// Restamped after handling, so the 10 s window counts from the end of this call, which
			// may include a slow connectivity check.
			lastCalled = System.currentTimeMillis();

			// The flag is cleared after showing, so the notification repeats only if something
			// sets it again.
			if (StadiaHome.hasSwSsid && StadiaHome.showWelcomeNotification) {
				showWelcomeNotification(context);
				StadiaHome.showWelcomeNotification = false;
			}
		}
	}

	private SharedPreferences getPreferences(Context context) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return mPreferences;
	}

	/**
	 * The application must not connect again if it's already connected
	 *
	 * @return 0 if not connected to a supported network, 1 if connected to one with internet access,
	 * 2 if connected to one without internet access.
	 */
	private int isAlreadyConnected(WifiManager wifiManager, Context context) {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		int retVal = 0;

		if (wifiInfo != null) {
			SupplicantState state = wifiInfo.getSupplicantState();

			boolean isConnectingOrConnectedState = (state != null) && (state.equals(SupplicantState.ASSOCIATING)
					|| state.equals(SupplicantState.ASSOCIATED)
					|| state.equals(SupplicantState.COMPLETED)
					|| state.equals(SupplicantState.FOUR_WAY_HANDSHAKE)
					|| state.equals(SupplicantState.GROUP_HANDSHAKE));
			if (isConnectingOrConnectedState) {
				if (SWUtil.logSW) {
					Log.d("SC_FOR", "SupplicantState:" + state.name());
				}
				retVal = 1; //Connecting or connected
			}
			if (retVal == 1) {
				//Check if it's the Stadium Network
				boolean isSupportedNetwork = SWUtil.isSupportedNetwork(wifiInfo.getSSID(), wifiInfo.getBSSID());
				if (!isSupportedNetwork) {
					retVal = 0;
				} else {
					//Connected to a supported network, check for internet access
					try {
						if (!SWUtil.haveConnection(context)) {
							retVal = 2;

							if (SWUtil.logSW) {
								String supplicantState = state != null ? state.name() : "";
								Log.d("SC_FOR", "NetworkScanReceiver.isAlreadyConnected: Already connected to: "
										+ wifiInfo.getSSID() + " supplicantState:" + supplicantState);
								Log.e("SC_FOR", "NetworkScanReceiver.isAlreadyConnected: isAlreadyConnected but no internet");
							}
						}
					} catch (Exception ex) {
						retVal = 2;

						if (SWUtil.logSW) {
							Log.e("SC_FOR",
									"NetworkScanReceiver.isAlreadyConnected: Error trying to connect:"
											+ ex.getMessage());
						}
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Returns the first configured network whose cleaned SSID equals the scan result's cleaned
	 * SSID. Entries with a null SSID are skipped. A null list or no match gives null.
	 */
	private WifiConfiguration lookupConfigurationByScanResult(List<WifiConfiguration> configs, ScanResult scanResult) {
		if (configs == null) {
			return null;
		}

		// Compare the cleaned SSIDs of the configured networks with the scan result
		boolean match = false;
		WifiConfiguration matchconfig = null;
		Iterator<WifiConfiguration> i = configs.iterator();
		while (!match && i.hasNext()) {
			matchconfig = i.next();
			if (matchconfig.SSID != null) {
				match = SWUtil.cleanSSID(matchconfig.SSID).equals(SWUtil.cleanSSID(scanResult.SSID));
			}
		}
		return (match ? matchconfig : null);
	}

	/**
	 * Picks an open, supported network with a level of at least -75 dBm. The first 5 GHz match
	 * wins, and the first 2.4 GHz match is kept as a fallback. On M and later, missing coarse
	 * location permission gives null.
	 */
	private ScanResult getSWNetwork(Context ctx, WifiManager wifiMan) {
		ScanResult retval = null;
		try {
			boolean hasLocationPermission = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					hasLocationPermission = false;
				}
			}

			if (hasLocationPermission) {
				List<ScanResult> scanResults = wifiMan.getScanResults();
				if (scanResults != null) {
					boolean found = false;
					Iterator<ScanResult> i = scanResults.iterator();

					ScanResult entry24GHZ = null;
					while (!found && i.hasNext()) {
						// Until the loop ends, retval holds the last entry examined, whether or
						// not it qualified. Only a 5 GHz match leaves it in place.
						retval = i.next();
						if (retval.level >= -75) {
							//the signal must be good enough
							String capabilities = retval.capabilities;
							// Null capabilities are treated as an open network.
							if ((capabilities == null) || !(capabilities.contains("WPA") || capabilities.contains("WEP"))) {
								//the SSID should not be locked
								boolean isSupportedNetwork = SWUtil.isSupportedNetwork(retval.SSID, retval.BSSID);
								if (isSupportedNetwork) {
									//it's a Stadium supported network, let's check the frecuency 5.0 Ghz or better
									if (retval.frequency > 5000) {
										found = true;
									} else if (entry24GHZ == null) {
										entry24GHZ = retval;
									}
								}
							} else {
								if (SWUtil.logSW) {
									Log.v("SC_FOR", "NetworkScanReceiver.getSWNetwork:"
											+ " Locked network. SSID:" + retval.SSID + " level:" + retval.level);
								}
							}
						} else {
							if (SWUtil.logSW) {
								Log.v("SC_FOR", "NetworkScanReceiver.getSWNetwork:"
										+ " Weak Signal. SSID:" + retval.SSID + " level:" + retval.level);
							}
						}
					}
					if (!found) {
						//if the 5.0 Ghz entry is not present, let's have the 2.4 Ghz entry if present
						retval = entry24GHZ;
					}
				}
			}
		} catch (Exception ex) {
			Log.e("SC_FOR", "NetworkScanReceiver.getSWNetwork:Error: "
					+ ex.getMessage());
		}

		// Overwrites the hasSwSsid value set by the caller.
		StadiaHome.hasSwSsid = retval != null;

		return retval;
	}

	private void showWelcomeNotification(Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.welcome_notif))
				.setContentText(context.getString(R.string.welcome_notif_text))
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(context.getString(R.string.welcome_notif_text))
								.setBigContentTitle(context.getString(R.string.welcome_notif)));

		Intent resultIntent = new Intent(context, StadiaHome.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the StadiaHome intent
		stackBuilder.addParentStack(StadiaHome.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent notifyPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(notifyPendingIntent);

		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		Notification notif = builder.build();
		// Vibration and sound defaults are added on top of whatever the builder already set.
		notif.defaults |= Notification.DEFAULT_VIBRATE;
		notif.defaults |= Notification.DEFAULT_SOUND;
		// A fixed id means a later welcome notification replaces the earlier one instead of
		// stacking.
		mNotifyMgr.notify(NotificationCleaningService.WIFI_NOTIFICATION_ID, notif);
	}
}
