/*
 * Sends the customer's man-of-the-match vote for a player in a match and posts whether it was
 * recorded as MOTMVoteData. The request runs in doInBackground, while an optional non-cancelable
 * progress dialog is shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
 * The Activity is needed only to host that dialog, and the Context supplies the string resources
 * and customer id. An I/O failure posts NoInternet, and a JSON failure posts a failed vote.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.MOTMVoteData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataMOTMVoteAsync extends AsyncTask<String, Void, String> {
    private Activity mActivity = null;
    private Context mContext = null;
    private String matchId = null;
    private String playerId = null;

    private ProgressDialog dialog = null;
    /**
     * Defaults to true, so the dialog appears unless setShowDialog(false) is called before
     * execute().
     */
    private boolean showDialog = true;

    public RestDataMOTMVoteAsync(Activity activity, Context mContext, String matchId, String playerId) {
        this.mActivity = activity;
        this.mContext = mContext;
        this.matchId = matchId;
        this.playerId = playerId;
    }

    @Override
    protected void onPreExecute() {
        if(showDialog){
            dialog = new ProgressDialog(mActivity, android.app.AlertDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(mContext.getString(R.string.please_wait));
            dialog.setCancelable(false);
            dialog.show();

        }
    }

    @Override
    protected String doInBackground(String... params) {
        try{
            HashMap<String, String> jsonMap = new HashMap<String, String>();
            jsonMap.put("a", "vote");
            jsonMap.put("match_id", matchId);
            jsonMap.put("player_id", playerId);
            jsonMap.put("app_id", "YOUR_APP_ID");
            jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            String jsonStr = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.MAN_OF_THE_MATCH_URL, jsonMap, 1);

            // A vote counts only when success is "true" and result equals "Vote Recorded" ignoring
            // case; an empty reply or any other result posts false.
            boolean voteSuccessful = false;
            if(jsonStr!=null && jsonStr.trim().length() > 0){
                JSONObject json = new JSONObject(jsonStr);
                if(json.getString("success")!=null && "true".equalsIgnoreCase(json.getString("success")) ){
                    if(json.getString("result")!=null){
                        voteSuccessful = "Vote Recorded".equalsIgnoreCase(json.getString("result"));
                    }
                }
            }

            // Posted from the background thread, before onPostExecute dismisses the dialog.
            BusProvider.getInstance().post(new MOTMVoteData(voteSuccessful));
        }catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync1: "+e.getMessage());
        } catch (IOException e) {
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestDataCheckVersionAsync2: "+e.getMessage());
        } catch (ParseException e) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync3: "+e.getMessage());
        } catch (JSONException e) {
            // A malformed reply or a missing key still gives subscribers a false result, unlike
            // parse and other errors, which are only logged.
            BusProvider.getInstance().post(new MOTMVoteData(false));
            Log.e("SC_FOR", "RestDataCheckVersionAsync4: "+e.getMessage());
        } catch (Exception e){
            Log.e("SC_FOR", "RestDataCheckVersionAsync5: "+e.getMessage());
        }
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {
        // The isShowing check avoids dismissing a dialog that was never shown or is already gone;
        // with showDialog false the dialog stays null.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    /**
     * Takes effect only if called before execute(), since onPreExecute reads it once.
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
