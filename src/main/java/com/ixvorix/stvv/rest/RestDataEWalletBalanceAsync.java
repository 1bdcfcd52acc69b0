/*
 * Requests the e-wallet balance for one card from the CRM endpoint and always ends by posting an
 * EWalletBalanceData event on the UI thread. balance starts at 0.00 and is replaced only when the
 * response has success true and a balance field, so every failure is reported as a balance of 0.0.
 * An IOException also posts NoInternet(true). The class is marked deprecated.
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
import com.ixvorix.stvv.custom.EWalletBalanceData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONObject;

@Deprecated
public class RestDataEWalletBalanceAsync extends AsyncTask<String, Void, String> {

    private ProgressDialog dialog = null;
    private boolean showDialog = false;
    private Activity mActivity;
    private Context mContext;
    private String card;
    /**
     * Written in doInBackground and read in onPostExecute; it stays 0.00 unless a successful
     * response sets it.
     */
    private double balance = 0.00;

    public RestDataEWalletBalanceAsync(Activity activity, Context context, String userCard) {

        mActivity = activity;
        mContext = context;
        card = userCard;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("a", "balance");
            nameValuePairs.put("card", card);
            nameValuePairs.put("app_id", "YOUR_APP_ID");
            nameValuePairs.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CRM_URL, nameValuePairs, 1, true);
            if (jsonString != null && jsonString.trim().length() > 0) {

                // Parsing errors are caught here and only logged, so they never reach the outer
                // handlers or trigger NoInternet.
                try {

                    JSONObject json = new JSONObject(jsonString);
                    if (json.has("success")) {

                        if (json.getString("success") != null) {

                            if ("true".equalsIgnoreCase(json.getString("success")) && json.has("balance")) {

                                // org.json's getDouble also accepts a numeric string, so "12.50"
                                // gives 12.5.
                                balance = json.getDouble("balance");
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e("SC_FOR", "RestDataEWalletBalanceAsync: " + e.getMessage());
                }
            }

        } catch (MalformedURLException mue) {
            Log.e("SC_FOR", "RestDataEWalletBalanceAsync: " + mue.getMessage());
        } catch (IOException ioe) {
            // A network failure is the only case that tells listeners connectivity is missing.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestDataEWalletBalanceAsync: " + ioe.getMessage());
        } catch (ParseException pe) {
            Log.e("SC_FOR", "RestDataEWalletBalanceAsync: " + pe.getMessage());
        }


        return "Executed";

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }

        // Posted in every case, so listeners get an event even after an error, carrying 0.0 if
        // nothing was parsed.
        BusProvider.getInstance().post(new EWalletBalanceData(balance));

    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
