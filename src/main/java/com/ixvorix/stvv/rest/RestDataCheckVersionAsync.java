/*
 * Asks the server for the latest app version code and, when it is higher than the installed one,
 * posts a NewVersionData event with that version and its link on the event bus. All the work
 * happens in doInBackground, and the pre, progress and post callbacks do nothing.
 * StadiaCacheMain.checkedNewVersion is set to true after any response that reports success,
 * whether or not a newer version exists.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NewVersionData;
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

public class RestDataCheckVersionAsync extends AsyncTask<String, Void, String> {

    private Activity mActivity;
    private Context mContext;

    public RestDataCheckVersionAsync(Activity activity, Context context) {

        mActivity = activity;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            HashMap<String, String> nameValuePairs = new HashMap<>();
            // The stadium id and the customer id are both sent in string form through
            // String.valueOf.
            nameValuePairs.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            nameValuePairs.put("a", "check");
            nameValuePairs.put("os", "android");
            nameValuePairs.put("app_id", "YOUR_APP_ID");
            nameValuePairs.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            // The integer build number of the installed package, compared below with the server's
            // version.
            int versionCode = pInfo.versionCode;

            String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CHECK_VERSION_URL, nameValuePairs, 1);
            if (jsonString != null && jsonString.trim().length() > 0) {

                JSONObject json = new JSONObject(jsonString);
                if (json.getString("success") != null && "true".equalsIgnoreCase(json.getString("success"))) {

                    int newVersionCode = json.getInt("version");

                    // The comparison is strict: with 12 installed, a server value of 14 posts an
                    // event, while 12 or 11 posts nothing.
                    if (newVersionCode > versionCode) {
                        // link is read only when a newer version is reported; if it is missing,
                        // JSONException is thrown before checkedNewVersion is set.
                        BusProvider.getInstance().post(new NewVersionData(newVersionCode, json.getString("link")));
                    }

                    // Not reached after any exception, so a failed check leaves the flag at its
                    // previous value.
                    StadiaCacheMain.checkedNewVersion = true;
                }
            }

        } catch (MalformedURLException mue) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: " + mue.getMessage());
        } catch (IOException ioe) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: " + ioe.getMessage());
        } catch (ParseException pe) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: " + pe.getMessage());
        } catch (JSONException je) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: " + je.getMessage());
        } catch (PackageManager.NameNotFoundException ne) {
            Log.e("SC_FOR", "RestDataCheckVersionAsync: " + ne.getMessage());
        }

        return "Executed";

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(String result) {

    }
}
