package com.ixvorix.stvv.wispr;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.utils.SWUtil;
import com.ixvorix.stvv.wispr.logger.LoggerResult;
import com.ixvorix.stvv.wispr.logger.WISPrLogger;
import com.ixvorix.stvv.wispr.util.WISPrConstants;

/**
 * The WISPrLoggerService is the Android Service class that logs into WiFi using the
 * WISPr protocol and broadcasts the login result.
 */
public class WISPrLoggerService extends IntentService {

    private String parameter_username = "";

    private String parameter_mac = "";
    private int parameter_ip = 0; // IPv4 address packed into an int

    private String parameter_bssid = "";

    public WISPrLoggerService() {
        super(WISPrLoggerService.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from OS when the service receives an intent (containing login info)
     * This method logs into wifi and then broadcasts the login result
     *
     * @param intent the intent sent through StartService call
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (SWUtil.logSW) {
            Log.v("SC_FOR", "WISPrLoggerService.onHandleIntent: starting service, received intent");
        }

        // get login information from the intent
        parameter_username = intent.getStringExtra(getString(R.string.pref_username));
        String password = intent.getStringExtra(getString(R.string.pref_password));
        String ssid = intent.getStringExtra(getString(R.string.pref_ssid));
        parameter_bssid = intent.getStringExtra(getString(R.string.pref_bssid));
        parameter_mac = intent.getStringExtra("mac");
        // A missing "ip" extra keeps the value from the previous intent this instance handled, or
        // 0 if there was none.
        parameter_ip = intent.getIntExtra("ip", parameter_ip);

        // create logger
        WISPrLogger logger = new WISPrLogger();
        // do the actual login
        LoggerResult result = logger.login(parameter_username, password, getApplicationContext());

        // login done - analyze the result and notify the user
        if (SWUtil.logSW) {
            Log.d("SC_FOR", "WISPrLoggerService.onHandleIntent: LoggerResult:" + result);
        }
        notifyConnectionResult(this, result, ssid);
    }

    /**
     * Analyzes the response of the logging activity.
     * This is only used when performing a login, in order to log the result to the user
     *
     * @param result the result of the Login process
     * @param ssid   the SSID we connected to
     */
    private void notifyConnectionResult(final Context context, LoggerResult result, String ssid) {
        String connectionResult = result.getResult(); // this is a response code!

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // defaults to the response code itself
        String message = connectionResult;

        // if ssid is unknown, use default SSID for logoff URL
        if (ssid == null) ssid = "CAFC";

        if (SWUtil.logSW) {
            Log.d("SC_FOR", "WISPrLoggerService.notifyConnectionResult: Result=" + connectionResult);
        }

        // whether we are now connected
        boolean connected = false;

        // Both a fresh login and an existing connection count as connected and send "1" to the
        // registration broadcast.
        if (connectionResult.equals(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED)
                || connectionResult.equals(WISPrConstants.ALREADY_CONNECTED)) {
            // Success
            if (result.getLogOffUrl() != null && result.getLogOffUrl().length() > 0) {
                // store the Log-off URL, so it can be used in provider for logoff calls
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(context.getString(R.string.pref_logOffUrl), result.getLogOffUrl());
                // The stored SSID may be the "CAFC" fallback if the intent carried no SSID.
                editor.putString(context.getString(R.string.pref_ssid), ssid);
                editor.apply();
            }

            // show the welcome notification only once
            if (StadiaHome.showWelcomeNotification) {
                showWelcomeNotification();
                // The flag is static, so clearing it stops the notification for later successful
                // logins while this process lives.
                StadiaHome.showWelcomeNotification = false;
            }

            connected = true;
            // This replaces the default message, so the UI shows the SSID rather than the response
            // code.
            message = context.getString(R.string.connected_to) + ": " + ssid;
        } else {
            // An internal error shows the raw response code, and any reply message is ignored.
            if (connectionResult.equals(WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR)) {
                // Internal error - keep the response code as message
            } else {
                if (connectionResult.equals(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_FAILED)) {
                    // Access reject - wrong credentials
                    message = context.getString(R.string.notif_error_100);
                } else if (connectionResult.equals(WISPrConstants.WISPR_NOT_PRESENT)) {
                    // WISPr not present
                    message = context.getString(R.string.notif_error_1024);
                } else if (connectionResult.equals(WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR)) {
                    // Internal error
                    message = context.getString(R.string.notif_error_255);
                } else if (connectionResult.equals(WISPrConstants.WISPR_RESPONSE_CODE_RADIUS_ERROR)) {
                    // RADIUS error
                    message = context.getString(R.string.notif_error_102);
                }

                // if there is a Response Code Reply Message, use that instead
                if (result.getReplyMessage() != null && result.getReplyMessage().trim().length() > 0) {
                    // A non-blank reply message replaces the mapped text. Response codes with no
                    // mapping show the raw code unless a reply message is present.
                    message = result.getReplyMessage();
                }
            }
        }

        // update the UI with the result
        Intent intent = new Intent()
                .setAction("com.ixvorix.stvv.intent.action.PROCESS_RESPONSE")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(StadiaHome.UPDATE_WIFI_FRAGMENT, "1")
                .putExtra(StadiaHome.SHOW_TOAST_INFO, message);
        // The UI receives the message text. The registration broadcast below receives only the
        // connected flag.
        sendBroadcast(intent);

        // signal the login result to the registration
        intent = new Intent()
                .setAction("com.ixvorix.intent.action.REGISTER_RESPONSE")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(StadiaHome.WIFI_LOGIN, (!connected ? "0" : "1"));
        sendBroadcast(intent);
    }

    /**
     * Show welcome notification
     */
    private void showWelcomeNotification() {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.welcome_notif))
                .setContentText(getString(R.string.welcome_notif_text))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.welcome_notif_text))
                        .setBigContentTitle(getString(R.string.welcome_notif)));

        // set notification intent
        Intent resultIntent = new Intent(this, StadiaHome.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // This builds the back stack from the parent declared for StadiaHome, so Back from the
        // notification goes through that parent.
        stackBuilder.addParentStack(StadiaHome.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes its
        // extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0, PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // Vibrate and sound are added on top of the builder's settings, so the notification always
        // alerts.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // The fixed id means a later welcome notification replaces this one instead of adding a
        // second.
        mNotificationManager.notify(NotificationCleaningService.WIFI_NOTIFICATION_ID, notification);
    }
}
