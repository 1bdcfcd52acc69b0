/*
 * Downloads the user's man-of-the-match voting history, stores it in the shared
 * StadiaCacheMain.motmHistory list and signals completion on the event bus. The optional dialog
 * and the pull-to-refresh spinner start in onPreExecute and stop in onPostExecute, so
 * setShowDialog and setSwipeLayout must be called before execute. doInBackground parses the
 * reply's matches object into MotmMatch entries, with current matches first and past ones after.
 * Each entry gets its vote data and two formatted date strings. The posted MOTMHistoryData carries
 * only the success flag, so subscribers read the list from the cache.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.MOTMHistoryData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.ManMatchVoteBean;
import com.ixvorix.stvv.rest.bean.MotmMatch;
import com.ixvorix.stvv.rest.bean.MotmMatchMotm;
import com.ixvorix.stvv.utils.FormatUtils;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestMOTMHistoryAsync extends AsyncTask<String, Void, Boolean> {
    private Activity mActivity = null;
    private Context mContext = null;
    private ProgressDialog dialog = null;
    /**
     * Off by default, so without setShowDialog(true) the only progress shown is the swipe spinner,
     * if one is set.
     */
    private boolean showDialog = false;

    /**
     * Optional; when it is null, the spinner calls in onPreExecute and onPostExecute are skipped.
     */
    private SwipeRefreshLayout swipeLayout = null;

    public RestMOTMHistoryAsync(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("a", "get_vote_history");
            postDataParams.put("app_id", "YOUR_APP_ID");
            postDataParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.MAN_OF_THE_MATCH_URL,
                    postDataParams, 1);
            if (response != null && response.trim().length() > 0) {
                JSONObject responseOb = new JSONObject(response);
                if (responseOb.getString("success") != null &&
                        "true".equalsIgnoreCase(responseOb.getString("success"))) {
                    // Without a matches key, the cache is left untouched but result still becomes
                    // true.
                    if(responseOb.has("matches")) {
                        Gson gson = new Gson();
                        // The list is built apart and replaces the cache only once every match
                        // parsed; a failure partway keeps the previous list, with result false.
                        ArrayList<MotmMatch> motmHistory = new ArrayList<MotmMatch>();
                        // matches is read as text and parsed again, so it must be a JSON object;
                        // an array here throws JSONException and fails the whole task.
                        JSONObject jsonObject = new JSONObject(responseOb.getString("matches"));
                        // Either section may be missing. If neither is present, the cache is
                        // replaced by an empty list.
                        if(jsonObject.has("current")) {
                            JSONArray current = jsonObject.getJSONArray("current");
                            for(int i = 0; i < current.length(); i++) {
                                JSONObject entry = new JSONObject(current.get(i).toString());
                                // The match value is fetched as JSON text, and Gson builds the
                                // MotmMatch from it, including the nested match data used for the
                                // dates below.
                                MotmMatch match = gson.fromJson(entry.getString("match"), MotmMatch.class);
                                match.setPast(false);
                                // For current matches, the voting permission comes from the
                                // server. When the key is absent, MotmMatch keeps whatever default
                                // it has.
                                if(entry.has("allow_motm_vote")) {
                                    match.setAllowMotmVote(entry.getBoolean("allow_motm_vote"));
                                }
                                if(entry.has("vote")) {
                                    match.setVote(gson.fromJson(entry.getString("vote"), ManMatchVoteBean.class));
                                }
                                // The server's Unix time becomes one local Date, which is
                                // formatted twice: once with the fixed yyyy-MM-dd HH:mm pattern
                                // and once with the user's localized pattern.
                                Date matchDatetime = FormatUtils.getLocalizedDatetime(match.getMatch().getUnixtime());
                                match.getMatch().setDatetime(FormatUtils.getDate(matchDatetime, "yyyy-MM-dd HH:mm"));
                                match.getMatch().setDate_formatted(FormatUtils.getDate(matchDatetime, FormatUtils.getLocalizedDateTimeFormat(mContext)));
                                motmHistory.add(match);
                            }
                        }

                        if(jsonObject.has("past")) {
                            JSONArray past = jsonObject.getJSONArray("past");
                            for(int i = 0; i < past.length(); i++) {
                                JSONObject entry = new JSONObject(past.get(i).toString());
                                MotmMatch match = gson.fromJson(entry.getString("match"), MotmMatch.class);
                                match.setPast(true);
                                // Past matches are always closed for voting, whatever the server
                                // sends.
                                match.setAllowMotmVote(false);
                                // Only past entries read an elected man of the match.
                                if(entry.has("motm")) {
                                    match.setMotm(gson.fromJson(entry.getString("motm"), MotmMatchMotm.class));
                                }
                                if(entry.has("vote")) {
                                    match.setVote(gson.fromJson(entry.getString("vote"), ManMatchVoteBean.class));
                                }
                                Date matchDatetime = FormatUtils.getLocalizedDatetime(match.getMatch().getUnixtime());
                                match.getMatch().setDatetime(FormatUtils.getDate(matchDatetime, "yyyy-MM-dd HH:mm"));
                                match.getMatch().setDate_formatted(FormatUtils.getDate(matchDatetime, FormatUtils.getLocalizedDateTimeFormat(mContext)));
                                motmHistory.add(match);
                            }
                        }
                        // Assigned from the worker thread; readers should use it after the
                        // MOTMHistoryData event arrives.
                        StadiaCacheMain.motmHistory = motmHistory;
                    }

                    result = true;
                }
            }
        } catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: " + e.getMessage());
        } catch (IOException e) {
            // Only a network failure also broadcasts NoInternet.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: " + e.getMessage());
        } catch (ParseException e) {
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: " + e.getMessage());
        } catch (Exception e) {
            Log.e("SC_FOR", "RestDataMOTMVoteHistoryAsync: " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        if(showDialog) {
            dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(mContext.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }

        if(this.swipeLayout != null) {
            // Shows the refresh spinner even when the task was started from code rather than by a
            // swipe.
            this.swipeLayout.setRefreshing(true);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {}

    @Override
    protected void onPostExecute(Boolean result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if(this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
        }

        // Posted after both indicators are stopped, so subscribers find the UI already idle.
        BusProvider.getInstance().post(new MOTMHistoryData(result));
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }
}
