/*
 * Asks the man-of-the-match service whether voting is open for one match and posts the answer as
 * MOTMOpenData on the bus. The "is_match_motm_open" request carries match_id, app_id and
 * customer_id. An event is posted only when success is "true". A network IOException posts
 * NoInternet, and other errors are only logged.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.MOTMOpenData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataMOTMOpenAsync extends AsyncTask<String, Void, String> {
    private Context mContext = null;
    private String matchId = null;

    public RestDataMOTMOpenAsync(Context mContext, String matchId) {
        this.mContext = mContext;
        this.matchId = matchId;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        try{
            HashMap<String, String> jsonMap = new HashMap<String, String>();
            jsonMap.put("a", "is_match_motm_open");
            jsonMap.put("match_id", matchId);
            jsonMap.put("app_id", "YOUR_APP_ID");
            jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            String jsonStr = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.MAN_OF_THE_MATCH_URL, jsonMap, 1);

            if(jsonStr!=null && jsonStr.trim().length() > 0){
                JSONObject json = new JSONObject(jsonStr);
                // When success is not "true", or the reply is empty, nothing is posted, so
                // subscribers must not wait for an answer in that case; a missing success key
                // throws JSONException and is logged.
                if(json.getString("success")!=null && "true".equalsIgnoreCase(json.getString("success")) ){
                    // Voting counts as open only when result equals "true" ignoring case; "yes",
                    // "1" or any other text gives false.
                    boolean isMotmOpen = false;
                    if(json.getString("result")!=null){
                        isMotmOpen = "true".equalsIgnoreCase(json.getString("result"));
                    }

                    // The second value of the event is always an empty string here.
                    BusProvider.getInstance().post(new MOTMOpenData(isMotmOpen, ""));
                }
            }
        }catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: "+e.getMessage());
        } catch (IOException e) {
            // An I/O failure posts NoInternet instead of MOTMOpenData.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestDataCheckVersionAsync: "+e.getMessage());
        } catch (ParseException e) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: "+e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: "+e.getMessage());
        } catch (Exception e){
            Log.e("SC_FOR", "RestDataCheckVersionAsync: "+e.getMessage());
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
