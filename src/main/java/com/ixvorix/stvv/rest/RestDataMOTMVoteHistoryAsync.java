/*
 * Fetches the vote and man-of-the-match result for one match and posts them as MOTMVoteWinnerData,
 * tagged with the match id. The "get_vote_and_motm" request carries match_id, app_id and
 * customer_id. When success is "true", the whole reply is parsed with Gson into
 * MOTMVoteWinnerBean. A progress dialog can be enabled before execution; it is shown in
 * onPreExecute and dismissed in onPostExecute. An I/O failure posts NoInternet, and other errors
 * are only logged.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.MOTMVoteWinnerData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.MOTMVoteWinnerBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RestDataMOTMVoteHistoryAsync extends AsyncTask<String, Void, String> {
    private Activity mActivity = null;
    private Context mContext = null;
    private String matchId = null;

    private ProgressDialog dialog = null;
    /**
     * Off by default, unlike the vote task, so no dialog is shown unless setShowDialog(true) is
     * called before execute().
     */
    private boolean showDialog = false;

    public RestDataMOTMVoteHistoryAsync(Activity activity, Context mContext, String matchId) {
        this.mActivity = activity;
        this.mContext = mContext;
        this.matchId = matchId;
    }

    @Override
    protected void onPreExecute() {
        if(showDialog){
            dialog = new ProgressDialog(mActivity, android.app.AlertDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(mContext.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try{
            HashMap<String, String> jsonMap = new HashMap<String, String>();
            jsonMap.put("a", "get_vote_and_motm");
            jsonMap.put("match_id", matchId);
            jsonMap.put("app_id", "YOUR_APP_ID");
            jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            String jsonStr = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.MAN_OF_THE_MATCH_URL, jsonMap, 1);

            if(jsonStr!=null && jsonStr.trim().length() > 0){
                JSONObject json = new JSONObject(jsonStr);
                if(json.getString("success")!=null && "true".equalsIgnoreCase(json.getString("success")) ){
                    Gson gson = new Gson();
                    // Gson maps the full top-level reply, success field included, rather than one
                    // nested value.
                    MOTMVoteWinnerBean voteWinnerBean = gson.fromJson(jsonStr, MOTMVoteWinnerBean.class);
                    if(voteWinnerBean!=null) {
                        // The match id is sent along so that subscribers can tell which match the
                        // result belongs to; when success is not "true", nothing is posted.
                        BusProvider.getInstance().post(new MOTMVoteWinnerData(matchId, voteWinnerBean));
                    }
                }
            }
        }catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: "+e.getMessage());
        } catch (IOException e) {
            // A network failure posts NoInternet; the dialog is still dismissed in onPostExecute
            // because doInBackground returns normally.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: "+e.getMessage());
        } catch (ParseException e) {
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: "+e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: "+e.getMessage());
        } catch (Exception e){
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: "+e.getMessage());
        }
        return "Executed";
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    /**
     * Read once in onPreExecute, so it must be set before execute().
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
