package com.ixvorix.stvv.wispr;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Resets the Wi-Fi status on the notification bar: the action "CLEAN" cancels the Wi-Fi
 * notification.
 */
public class NotificationCleaningService extends IntentService {
    static final int WIFI_NOTIFICATION_ID = 12345;

    public NotificationCleaningService() {
        super("NotificationCleaningService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "CLEAN".equals(intent.getAction())) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(WIFI_NOTIFICATION_ID);
        }
    }
}
