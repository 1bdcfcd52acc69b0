/*
 * Asks the man-of-the-match service for the current customer's vote in one match and posts the
 * result as MOTMGetVoteData on the bus. The "get_vote" request carries match_id, app_id and
 * customer_id. When success is "true", the motm_vote value is parsed with Gson into a
 * ManMatchVoteBean. A network IOException posts NoInternet instead, and other errors are only
 * logged.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.MOTMGetVoteData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.ManMatchVoteBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataMOTMGetVoteAsync extends AsyncTask<String, Void, String> {
    private Context mContext = null;
    private String matchId = null;

    public RestDataMOTMGetVoteAsync(Context mContext, String matchId) {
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
            jsonMap.put("a", "get_vote");
            jsonMap.put("match_id", matchId);
            jsonMap.put("app_id", "YOUR_APP_ID");
            jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            String jsonStr = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.MAN_OF_THE_MATCH_URL, jsonMap, 1);

            // Stays null when the reply is empty or success is not "true"; the event is still
            // posted with null, so subscribers get an answer in those cases too.
            ManMatchVoteBean manMatchVoteBean = null;
            if(jsonStr!=null && jsonStr.trim().length() > 0){
                JSONObject json = new JSONObject(jsonStr);
                Gson gson = new Gson();
                if(json.getString("success")!=null && "true".equalsIgnoreCase(json.getString("success")) ){
                    // getString on a nested object returns its JSON text, which Gson then maps to
                    // the bean; a missing key throws JSONException, which is logged and no event
                    // is posted.
                    if(json.getString("motm_vote")!=null) {
                        manMatchVoteBean = gson.fromJson(json.getString("motm_vote"), ManMatchVoteBean.class);
                    }
                }
            }

            BusProvider.getInstance().post(new MOTMGetVoteData(manMatchVoteBean));
        }catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: "+e.getMessage());
        } catch (IOException e) {
            // Only I/O failures tell subscribers that the network is down; parse and other errors
            // leave them with no event at all.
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
