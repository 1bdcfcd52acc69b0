/*
 * Loads the list of iDEAL banks offered for payment and reports it on the event bus. onPreExecute
 * can show a blocking progress dialog. doInBackground posts the request to the Stripe endpoint and
 * parses each element of the reply's banks array into an IDealBank. onPostExecute closes the
 * dialog and posts IDealBanksData with the success flag and the list. setShowDialog only has an
 * effect if it is called before execute, because the dialog decision is made in onPreExecute.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.IDealBanksData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.IDealBank;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestIdealBanksAsync extends AsyncTask<Void, Void, Boolean> {
    private Activity mActivity = null;
    private Context mContext = null;
    private ProgressDialog dialog = null;
    /**
     * Defaults to true, so the dialog appears unless the caller turns it off.
     */
    private boolean showDialog = true;
    /**
     * Starts empty and is posted even on failure. Banks parsed before a JSONException partway
     * through the array stay in it, while result is false.
     */
    private ArrayList<IDealBank> results = new ArrayList<IDealBank>();

    public RestIdealBanksAsync(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("a", "get_ideal_banks");
            postDataParams.put("app_id", "YOUR_APP_ID");
            postDataParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            // A null or blank reply leaves result false and the list empty.
            String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.STRIPE_URL,
                    postDataParams, 1);
            if (response != null && response.trim().length() > 0) {
                JSONObject responseOb = new JSONObject(response);
                if (responseOb.getString("success") != null &&
                        "true".equalsIgnoreCase(responseOb.getString("success"))) {
                    // getJSONArray throws if banks is missing or is not an array; that ends as a
                    // logged JSONException with result false.
                    JSONArray array = responseOb.getJSONArray("banks");
                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is turned back into JSON text and handed to Gson
                        // separately, in array order.
                        results.add(gson.fromJson(array.get(i).toString(), IDealBank.class));
                    }

                    result = true;
                }
            }
        } catch (IOException e) {
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestIdealBanksAsync: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestIdealBanksAsync: " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        if(showDialog) {
            // Built on the Activity rather than the plain Context, because a dialog has to attach
            // to an activity window.
            dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(mContext.getString(R.string.progressMessage));
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // dialog stays null when showDialog was false, hence the null check before dismissing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        BusProvider.getInstance().post(new IDealBanksData(result, results));
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
