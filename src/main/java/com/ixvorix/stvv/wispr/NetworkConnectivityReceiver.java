/*
 * Filters connectivity broadcasts and routes them: it returns early unless the device has WiFi, a
 * profile row exists in the database and the active preference is on. A connected WiFi network is
 * handed to NetworkReceiverUtils.tryToLogin, while a WiFi network that is going down only triggers
 * a CLEAN request to NotificationCleaningService. Once the three guards pass, the UI is always
 * asked to refresh its WiFi fragment, even when neither branch matched.
 */
package com.ixvorix.stvv.wispr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.utils.SWUtil;
import com.ixvorix.stvv.utils.StadiaSettings;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private SharedPreferences mPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!StadiaSettings.hasWiFi) {
            return;
        }

        // The helper is closed right after the single check, so none of the early returns below
        // leave it open.
        IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(context);
        boolean hasProfile = dbHelper.hasProfile(dbHelper.getReadableDatabase());
        dbHelper.close();
        if (!hasProfile) {
            //no profile created yet
            return;
        }

        // A missing pref_active entry defaults to true, so a fresh install counts as active.
        if (!getPreferences(context).getBoolean(context.getString(R.string.pref_active), true)) {
            return;
        }

        String action = intent.getAction();

        if (SWUtil.logSW) {
            Log.d("SC_FOR", "NetworkConnectivityReceiver.onReceive: Action Received: " + action);
        }

        // The connected check runs first; because it requires the active network to be WiFi, a
        // phone on mobile data with WiFi off falls through to the disconnect check instead.
        if (isConnectedContext(context)) {
            NetworkReceiverUtils networkReceiverUtils = new NetworkReceiverUtils();
            networkReceiverUtils.tryToLogin(context, intent);
        } else if (isDisconnectedContext(context, intent)) {
            if (SWUtil.logSW) {
                Log.v("SC_FOR", "NetworkConnectivityReceiver.onReceive: Disconnected");
            }
            cleanNotification(context);
        }

        // Ask the UI to refresh the WiFi fragment
        Intent updateWifiFragmentIntent = new Intent();
        // The receiver filters on this action and category; UPDATE_WIFI_FRAGMENT with value "1"
        // marks it as a refresh rather than a toast.
        updateWifiFragmentIntent.setAction("com.ixvorix.stvv.intent.action.PROCESS_RESPONSE");
        updateWifiFragmentIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateWifiFragmentIntent.putExtra(StadiaHome.UPDATE_WIFI_FRAGMENT, "1");
        context.sendBroadcast(updateWifiFragmentIntent);
    }

    /**
     * To avoid leaving the icon on the notification bar when disconnected.
     */
    private void cleanNotification(Context context) {
        if (SWUtil.logSW) {
            Log.v("SC_FOR", "NetworkConnectivityReceiver.cleanNotification: Cleaning Notificacion Icon");
        }
        Intent cleanNotifyIntent = new Intent(context, NotificationCleaningService.class);
        cleanNotifyIntent.setAction("CLEAN");
        context.startService(cleanNotifyIntent);
    }

    /**
     * Lazily caches the default preferences on this instance, using whichever context first asks.
     */
    private SharedPreferences getPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mPreferences;
    }

    private boolean isConnectedContext(Context context) {
        //Check if already connected
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connMgr != null) {
            activeNetworkInfo = connMgr.getActiveNetworkInfo();
        }

        // All three must hold: an active mobile connection returns false, and so does a WiFi
        // network that is still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private boolean isDisconnectedContext(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        if (SWUtil.logSW) {
            Log.d("SC_FOR", "NetworkConnectivityReceiver.isDisconnectedIntent: NetworkInfo:" + networkInfo);
        }
        boolean disconnected = false;
        // NetworkInfo for TYPE_WIFI is preferred; only when the ConnectivityManager yields none is
        // the WiFi state extra of the broadcast used.
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            boolean isDisconnectingOrDisconnected = state.equals(NetworkInfo.State.DISCONNECTING) || state.equals(NetworkInfo.State.DISCONNECTED);
            disconnected = isDisconnectingOrDisconnected && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            if (SWUtil.logSW) {
                Log.d("SC_FOR", "NetworkConnectivityReceiver.isDisconnectedIntent: wifiState:" + wifiState);
            }

            // A broadcast without EXTRA_WIFI_STATE falls back to WIFI_STATE_UNKNOWN, which counts
            // as not disconnected, so no cleaning is started.
            disconnected = wifiState == WifiManager.WIFI_STATE_DISABLING || wifiState == WifiManager.WIFI_STATE_DISABLED;
        }
        return disconnected;
    }
}
