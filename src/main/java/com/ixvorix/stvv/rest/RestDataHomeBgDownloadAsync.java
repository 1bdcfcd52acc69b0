/*
 * Checks the server for a new home-screen background and, when one is newer than the cached copy,
 * downloads it and records it. doInBackground posts a "background" request for the stadium and
 * customer to GENERAL_URL and reads change_timestamp and background_url from the reply.
 * downloadImage saves the image as home_top plus the URL's extension, and only after a successful
 * download does it update StadiaCacheMain, persist both values to default shared preferences and
 * post HomeBgChanged on the bus. The newTimestamp field carries the server timestamp from the
 * check to that cache update.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.HomeBgChanged;
import com.ixvorix.stvv.custom.SimpleHttpDownloadStrategy;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataHomeBgDownloadAsync  extends AsyncTask<String, Void, String> {
    private Context mContext;
    /**
     * Set from the response in doInBackground and read in downloadImage; it stays null when the
     * reply has no change_timestamp, and then no download is attempted.
     */
    private String newTimestamp = null;

    public RestDataHomeBgDownloadAsync(Context context)
    {
       mContext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Without a base URL no request is sent and the task returns "Invalid Url"; every other
        // path, caught errors included, returns "Executed", which onPostExecute ignores.
        if(HttpUtilsLinks.GENERAL_URL!=null) {
            try{
                HashMap<String, String> jsonMap = new HashMap<String, String>();
                jsonMap.put("a", "background");
                jsonMap.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
                jsonMap.put("app_id", "YOUR_APP_ID");

                jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
                String jsonStr = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.GENERAL_URL, jsonMap, 1);

                if(jsonStr!=null && jsonStr.trim().length() > 0){
                    JSONObject json = new JSONObject(jsonStr);
                    // The image is fetched only when success is "true" in any case,
                    // change_timestamp is present and background_url is non-empty; any other reply
                    // leaves the cache and preferences untouched.
                    if(json.has("success") && "true".equalsIgnoreCase(json.getString("success"))){
                        if(json.has("change_timestamp")){
                            // Timestamps are compared as strings: a cached "1000" against a server
                            // "1001" gives a positive compareTo and a download, while equal
                            // strings skip it.
                            newTimestamp = json.getString("change_timestamp");
                            // only download when the server's background is newer than the cached one
                            if(StadiaCacheMain.homeBgTimestamp==null || newTimestamp.compareTo(StadiaCacheMain.homeBgTimestamp)>0){
                                if(json.has("background_url") && !"".equals(json.getString("background_url"))) {
                                    downloadImage(json.getString("background_url"));
                                }
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync1: "+e.getMessage());
            } catch (IOException e) {
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync2: "+e.getMessage());
            } catch (ParseException e) {
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync3: "+e.getMessage());
            } catch (JSONException e) {
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync4: "+e.getMessage());
            }catch (Exception e) {
                Log.e("SC_FOR", "RestDataHomeBgDownloadAsync5: "+e.getMessage());
            }
        } else {
            return "Invalid Url";
        }
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private void downloadImage(String url) throws Exception {
        try {
            SimpleHttpDownloadStrategy downloadStrategyHandler = new SimpleHttpDownloadStrategy();
            String fileExt = ".jpg";
            String urlPath = Uri.parse(url).getPath();
            // The extension is taken only when the last dot follows the last slash: "/img/bg.png"
            // gives ".png", so the file is "home_top.png", while "/v1.2/bg" or a path with no dot
            // keeps ".jpg".
            int dotIndex = urlPath.lastIndexOf(".");
            if (dotIndex > urlPath.lastIndexOf("/")) {
                fileExt = urlPath.substring(dotIndex);
            }
            String fileName = "home_top" + fileExt;
            Uri imageUri = downloadStrategyHandler.downloadFile(mContext, url, "GET", "Club-Update", fileName);

            // The cache is changed only after the file exists, so a failed download keeps the old
            // timestamp and the next run tries again.
            if(imageUri!=null){
                StadiaCacheMain.homeBgTimestamp = newTimestamp;
                StadiaCacheMain.homeBgFilepath = imageUri.getEncodedPath();

                try{
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor sharedPrefEditor = sharedPrefs.edit();
                    sharedPrefEditor.putString(mContext.getString(R.string.pref_homeBgTimestamp), StadiaCacheMain.homeBgTimestamp);
                    sharedPrefEditor.putString(mContext.getString(R.string.pref_homeBgFilepath), StadiaCacheMain.homeBgFilepath);
                    // apply() writes the preferences in the background, and a failure here is only
                    // logged; the in-memory cache is already updated.
                    sharedPrefEditor.apply();
                } catch (Exception e){
                    Log.e("SC_FOR", "downloadImage.Error: "+e.getMessage());
                }

                // Posted after StadiaCacheMain is updated so that subscribers reading
                // homeBgFilepath see the new file.
                BusProvider.getInstance().post(new HomeBgChanged(true));
            }
        } catch (Exception e) {
            Log.e("SC_FOR", "RestDataHomeBgDownloadAsync: "+e.getMessage());
        }
    }
}
