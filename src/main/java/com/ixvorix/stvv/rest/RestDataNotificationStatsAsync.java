/*
 * Reports delivery statistics for one push notification to the fan notification service. The
 * constructor stores the notification, platform, device and token values and the list of stats,
 * and doInBackground sends them as a "stats" request. The reply is parsed, but no event is posted
 * from it. Only an I/O failure reaches subscribers, as NoInternet, and other errors are only
 * logged.
 */
package com.ixvorix.stvv.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RestDataNotificationStatsAsync extends AsyncTask<String, Void, String> {
    private String notification_id = "";
    private String platform = "";
    private String device_id = "";
    private String token = "";
    private ArrayList<String> lstStats=new ArrayList<String>();

    public RestDataNotificationStatsAsync(String notification_id, String platform, String device_id, String token, ArrayList<String> lstStats) {
        this.notification_id = notification_id;
        this.platform = platform;
        this.device_id = device_id;
        this.token = token;
        this.lstStats = lstStats;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        try{
            // Values are typed Object so that the stats list can sit in the same map as the string
            // fields.
            HashMap<String, Object> jsonMap = new HashMap<String, Object>();
            jsonMap.put("a", "stats");
            jsonMap.put("app_id", "YOUR_APP_ID");
            jsonMap.put("notification_id", this.notification_id);
            jsonMap.put("platform", this.platform);
            jsonMap.put("device_id", this.device_id);
            jsonMap.put("token", this.token);
            jsonMap.put("stats", this.lstStats);
            // This call passes false where the other tasks pass 1, so it goes through a different
            // HttpUtils overload that accepts the Object map.
            String jsonStr = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.FAN_NOTIFICATION_URL, jsonMap, false);

            if(jsonStr!=null && jsonStr.trim().length() > 0){
                JSONObject json = new JSONObject(jsonStr);
                boolean isSuccessful = false;
                if(json.has("success") && json.getString("success")!=null && "true".equalsIgnoreCase(json.getString("success"))){
                    isSuccessful = true;
                }

            }
        }catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestDataNotificationStatsAsync: "+e.getMessage());
        } catch (IOException e) {
            // Even this background report posts NoInternet on a network failure, so any subscriber
            // to that event may react to it.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestDataNotificationStatsAsync: "+e.getMessage());
        }catch (Exception e){
            Log.e("SC_FOR", "RestDataNotificationStatsAsync: "+e.getMessage());
        }
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }
}
