package com.ixvorix.stvv.wispr;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.SWUtil;
import com.ixvorix.stvv.utils.WiFiUtils;

import java.io.IOException;

/**
 * Web Service Consumer called to log off from StadiaWiFi.
 * 
 */
public class LogOffService extends IntentService {
	
	/**
	 * Intent extra key read by onHandleIntent. When the extra is absent it defaults to false, so
	 * WiFi stays on.
	 */
	public static String TURN_OFF_WIFI_KEY = "turnOffWifi";

	public LogOffService() {
		super(LogOffService.class.getName());
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So,
     * if this code takes a long time, it will hold up other requests to the
     * same IntentService, but it will not hold up anything else. When all
     * requests have been handled, the IntentService stops itself, so you should
     * not call {@link IntentService#stopSelf}.
     * 
     * @param intent
     *            The value passed to
     *            {@link android.content.Context#startService(android.content.Intent)}
     *            .
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The same string resource serves as the extra key here and as the preference key for the
        // stored logoff URL below.
        String logOffUrl = intent.getStringExtra(getString(R.string.pref_logOffUrl));
        boolean turnOffWifi = intent.getBooleanExtra(TURN_OFF_WIFI_KEY, false);

        if (SWUtil.logSWL) {
            Log.d("SC_FOR", "LogOffService: Saved logoff URL:" + logOffUrl);
        }

        try {
            // A null, empty or whitespace-only URL skips everything: no request, no notification
            // cleanup, no preference change and no broadcast.
            if ((logOffUrl != null) && (logOffUrl.trim().length() > 0)) {
                // If this request throws IOException, every step below is skipped. The stored URL
                // is kept and the UI is not told about a disconnect.
                HttpUtils.getUrl(logOffUrl);

                // Clean the notification before we disconnect.
                Intent cleanNotifyIntent = new Intent(this, NotificationCleaningService.class);
                cleanNotifyIntent.setAction("CLEAN");
                this.startService(cleanNotifyIntent);

                try {
                    // A failure to clear the stored URL is only logged, so the WiFi shutdown and
                    // the broadcast still happen.
                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    // Putting null for a key has the same effect as removing it from
                    // SharedPreferences.
                    prefsEditor.putString(getApplicationContext().getString(R.string.pref_logOffUrl), null);
                    prefsEditor.apply();
                } catch (Exception ex) {
                    if (SWUtil.logSW) {
                        Log.e("SC_FOR", "LogOffService.remove logoff url. Error: " + ex.getMessage());
                    }
                }

                if (turnOffWifi) {
                    // Turn off WiFi when requested
                    WiFiUtils.disableWiFi(getApplicationContext());
                }
                // Tell the UI that we are disconnected
                Intent updateIntent = new Intent();
                updateIntent.setAction("com.ixvorix.stvv.intent.action.PROCESS_RESPONSE");
                updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
                updateIntent.putExtra(StadiaHome.SHOW_TOAST_INFO, getString(R.string.disconnected));
                sendBroadcast(updateIntent);
            }
        } catch (IOException e) {
            if (SWUtil.logSW) {
                Log.e("SC_FOR", "LogOffService.onHandleIntent: Error loging off", e);
            }
        }
    }
}
