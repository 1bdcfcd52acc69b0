/*
 * Makes one guess_the_attendance_history request on a worker thread. From a successful answer, it
 * sets the shared StadiaCacheMain.liveMatchData and parses the history list with Gson. The
 * GuessTheAttendanceHistoryData event is posted from doInBackground on every path. After any
 * failure the history is null and liveMatchData keeps its earlier value, unless the failure came
 * after it was set.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.GuessTheAttendanceHistoryData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.AttendanceData;
import com.ixvorix.stvv.rest.bean.LiveMatchData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the live match into StadiaCacheMain.liveMatchData (null when none is live) and the
 * customer's guess-the-attendance history, which GuessTheAttendanceHistoryData carries.
 */
public class RestGuessTheAttendanceHistoryAsync extends AsyncTask<String, Void, String> {
    private final Context mContext;

    public RestGuessTheAttendanceHistoryAsync(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null unless parsing succeeds, so a null in the event marks any failure.
        List<AttendanceData> history = null;
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("a", "guess_the_attendance_history");
            map.put("app_id", "YOUR_APP_ID");
            map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            String resultString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.FAN_EXPERIENCE_URL, map, 1);
            // A blank answer, or a success value other than "true", leaves both the cache and the
            // history untouched.
            if (null != resultString && resultString.trim().length() > 0) {
                JSONObject jsonObject = new JSONObject(resultString);
                if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
                    Gson gson = new Gson();
                    // isNull is true both for a missing key and for a JSON null, so either case
                    // clears the cache to null.
                    StadiaCacheMain.liveMatchData = jsonObject.isNull("live_match") ? null
                            : gson.fromJson(jsonObject.getString("live_match"), LiveMatchData.class);
                    // The anonymous TypeToken carries the generic List<AttendanceData> type that
                    // Gson needs; a missing history key throws here, after liveMatchData has
                    // already been set.
                    history = gson.fromJson(jsonObject.getString("history"), new TypeToken<List<AttendanceData>>() { }.getType());
                }
            }
        } catch (IOException e) {
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestGuessTheAttendanceHistoryAsync: " + e.getMessage());
        } catch (Exception e) {
            Log.e("SC_FOR", "RestGuessTheAttendanceHistoryAsync: " + e.getMessage());
        }
        BusProvider.getInstance().post(new GuessTheAttendanceHistoryData(history));
        return "Executed";
    }
}
