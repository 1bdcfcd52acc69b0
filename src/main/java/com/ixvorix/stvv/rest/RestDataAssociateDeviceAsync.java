/*
 * Sends one associate_device request to HttpUtilsLinks.CUSTOMER_URL with the customer and device
 * ids given to the constructor. The server's answer is not read and nothing is posted on success,
 * so callers hear only about network failures, through NoInternet.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import java.io.IOException;
import java.util.HashMap;

/**
 * Links this device (its server device id) to the customer who just logged in.
 */
public class RestDataAssociateDeviceAsync extends AsyncTask<String, Void, Void> {
    private final String customerId;
    private final String deviceId;

    public RestDataAssociateDeviceAsync(Activity activity, Context context, String customerId, String deviceId) {
        this.customerId = customerId;
        this.deviceId = deviceId;
    }

    @Override
    protected Void doInBackground(String... params) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("a", "associate_device");
        map.put("app_id", "YOUR_APP_ID");
        map.put("customer_id", customerId);
        map.put("device_id", deviceId);
        try {
            // The response string is discarded; only an IOException leads to any action.
            HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, map, 1);
        } catch (IOException e) {
            // Posted from the worker thread, together with the log entry.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestDataAssociateDeviceAsync: " + e.getMessage());
        }
        return null;
    }

    /**
     * The association runs unseen; it never shows a dialog.
     */
    public void setShowDialog(boolean showDialog) {
    }
}
