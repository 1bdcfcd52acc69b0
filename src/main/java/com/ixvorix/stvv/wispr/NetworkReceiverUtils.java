/*
 * Decides what to do once a WiFi connection exists, and is called by both the connectivity and
 * scan receivers. The current SSID and BSSID must pass SWUtil.isSupportedNetwork; otherwise only
 * the notification is cleaned. On a supported network it may first mark the stored profile as 5
 * GHz and push a device update, then chooses credentials and starts WISPrLoggerService with action
 * LOG. When the app is inactive or no usable credentials exist, it cleans the notification
 * instead, and in the missing-credentials case it also broadcasts a failed-login status to the UI.
 */
package com.ixvorix.stvv.wispr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.rest.RestDataUpdateDeviceAsync;
import com.ixvorix.stvv.utils.SWUtil;
import com.ixvorix.stvv.utils.StadiaCacheMain;

public class NetworkReceiverUtils {
    private SharedPreferences mPreferences;

    /**
     * The SSID, BSSID and IP sent to the logger all come from one WifiInfo snapshot, so they
     * describe the same connection.
     */
    public void tryToLogin(Context appContext, Intent intent) {
        WifiManager wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String currentSSID = wifiInfo.getSSID();
        String currentBSSID = wifiInfo.getBSSID();

        if (SWUtil.logSW) {
            Log.v("SC_FOR", "NetworkReceiverUtils.tryToLogin: Connected to SSID:" + currentSSID + ", bssid:" + currentBSSID
                    + ", supplicantState:"
                    + wifiInfo.getSupplicantState());
        }

        if (SWUtil.isSupportedNetwork(currentSSID, currentBSSID)) {
            // pref_fiveGhz defaults to false, so the profile is only upgraded after that
            // preference was set.
            boolean fiveGhz = getPreferences(appContext).getBoolean(appContext.getText(R.string.pref_fiveGhz).toString(), false);
            if (fiveGhz) {
                IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(appContext);
                ProfileBean profile = db.getProfile(db.getReadableDatabase());
                // Only a profile not yet flagged as 5 GHz is updated, so repeated connects do not
                // resend the device update.
                if ((profile != null) && !profile.isFiveGHZ()) {
                    db.updateProfileWiFiType(db.getWritableDatabase(), true);
                    String registrationId = StadiaCacheMain.getRegistrationId(appContext);
                    String deviceId = StadiaCacheMain.getDeviceId(appContext);
                    // A null or empty registration id skips the server update, but the local
                    // profile flag set above is kept.
                    if (registrationId != null && !"".equals(registrationId)) {
                        new RestDataUpdateDeviceAsync(null, appContext, deviceId,
                                registrationId, true).execute("");
                    }
                }
                // Closed after both the read and the write, inside the 5 GHz branch only.
                db.close();
            }

            // Defaults to true when the preference was never written.
            boolean active = getPreferences(appContext).getBoolean(appContext.getString(R.string.pref_active), true);
            if (active) {
                String username = StadiaHome.AUTO_LOGIN_USERNAME;
                String password = StadiaHome.AUTO_LOGIN_PASS;
                IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(appContext);
                ProfileBean profileBean = dbHelper.getProfileLoginData(dbHelper.getReadableDatabase());
                dbHelper.close();
                // Profile credentials win only when the RADIUS username is non-blank after
                // trimming; a username of only spaces keeps the automatic pair. The password is
                // then taken from the profile as it is.
                if ((profileBean != null) && (profileBean.getRadiusUsername() != null) && (profileBean.getRadiusUsername().trim().length() > 0)) {
                    //use the profile credentials instead of the automatic ones
                    username = profileBean.getRadiusUsername();
                    password = profileBean.getPassword();
                }

                // Both values must be non-empty: for example, a username with an empty password
                // goes to the else branch and no login is attempted.
                if ((username.length() > 0) && (password.length() > 0)) {
                    if (SWUtil.logSW) {
                        Log.v("SC_FOR", "NetworkReceiverUtils.tryToLogin: Trying to login with Access code:" + username);
                    }
                    //Send a message to log in
                    Intent loggerIntent = new Intent(appContext, WISPrLoggerService.class);
                    loggerIntent.setAction("LOG");
                    loggerIntent.putExtra(appContext.getString(R.string.pref_username), username);
                    loggerIntent.putExtra(appContext.getString(R.string.pref_password), password);
                    loggerIntent.putExtra(appContext.getString(R.string.pref_ssid), currentSSID);
                    loggerIntent.putExtra(appContext.getString(R.string.pref_bssid), currentBSSID);
                    // The IP address is passed as the int WifiInfo returns, not as a dotted
                    // string.
                    loggerIntent.putExtra("ip", wifiInfo.getIpAddress());
                    appContext.startService(loggerIntent);
                } else {
                    Intent updateIntent = new Intent();
                    // This uses the REGISTER_RESPONSE action, not PROCESS_RESPONSE, and WIFI_LOGIN
                    // "0" reports that no login could be started.
                    updateIntent.setAction("com.ixvorix.intent.action.REGISTER_RESPONSE");
                    updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    updateIntent.putExtra(StadiaHome.WIFI_LOGIN, "0");
                    appContext.sendBroadcast(updateIntent);
                    if (SWUtil.logSW) {
                        Log.v("SC_FOR", "NetworkReceiverUtils.tryToLogin: Accesscode not available");
                    }
                    // Each of the three non-login paths ends here, so the notification icon never
                    // keeps a success state from an earlier connection.
                    cleanNotification(appContext); //Reset Success status on the notification bar icon
                }
            } else {
                if (SWUtil.logSW) {
                    Log.v("SC_FOR", "NetworkReceiverUtils.tryToLogin: Application inactive");
                }
                cleanNotification(appContext); //Reset Success status on the notification bar icon
            }
        } else {
            if (SWUtil.logSW) {
                Log.v("SC_FOR", "NetworkReceiverUtils.tryToLogin: Not a SW Access Point");
            }
            cleanNotification(appContext); //Reset Success status on the notification bar icon
        }
    }

    private void cleanNotification(Context context) {
        if (SWUtil.logSW) {
            Log.v("SC_FOR", "NetworkReceiverUtils.cleanNotification: Cleaning Notificacion Icon");
        }
        Intent cleanNotifyIntent = new Intent(context, NotificationCleaningService.class);
        cleanNotifyIntent.setAction("CLEAN");
        context.startService(cleanNotifyIntent);
    }

    /**
     * Cached lazily per instance; a new NetworkReceiverUtils is created on each call site shown,
     * so the cache lasts for one tryToLogin call.
     */
    private SharedPreferences getPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mPreferences;
    }
}
