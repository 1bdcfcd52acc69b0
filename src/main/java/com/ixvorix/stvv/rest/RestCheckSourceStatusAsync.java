/*
 * Runs one source_status request. onPreExecute may show a blocking progress dialog. doInBackground
 * posts the source, its client secret and the stored customer id to HttpUtilsLinks.STRIPE_URL, and
 * returns the status string or null. onPostExecute closes the dialog and posts two bus events.
 * setShowDialog must be called before execute, because onPreExecute reads the flag only once.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.PendingStatusDialog;
import com.ixvorix.stvv.custom.SourceStatusData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Asks the server for the status of a payment source with its client secret, and posts
 * SourceStatusData and PendingStatusDialog.
 */
public class RestCheckSourceStatusAsync extends AsyncTask<Void, Void, String> {
    private final Activity mActivity;
    private final Context mContext;
    private final String source;
    private final String clientSecret;
    /**
     * Read in onPreExecute, and sent inverted along with PendingStatusDialog.
     */
    private boolean showDialog = false;
    private ProgressDialog dialog = null;

    public RestCheckSourceStatusAsync(Activity activity, Context context, String source, String clientSecret) {
        this.mActivity = activity;
        this.mContext = context;
        this.source = source;
        this.clientSecret = clientSecret;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            // The dialog is built on the Activity, while its message string comes from the
            // Context.
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mContext.getString(R.string.progressMessage));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * @return the source's status, or null when it could not be read
     */
    @Override
    protected String doInBackground(Void... nothing) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "source_status");
        params.put("source", source);
        params.put("client_secret", clientSecret);
        params.put("app_id", "YOUR_APP_ID");
        params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
        try {
            String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.STRIPE_URL, params, 1);
            // A blank answer counts as failure, and so does a success value other than "true"; a
            // missing success or status field throws JSONException, which is only logged.
            if (response != null && response.trim().length() > 0) {
                JSONObject json = new JSONObject(response);
                if ("true".equalsIgnoreCase(json.getString("success"))) {
                    return json.getString("status");
                }
            }
        } catch (IOException e) {
            // A network error posts NoInternet from the worker thread, and then null is returned.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestCheckSourceStatusAsync: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestCheckSourceStatusAsync: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String status) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Success is true exactly when a status was read; the source goes out with it in the same
        // event.
        BusProvider.getInstance().post(new SourceStatusData(status != null, status, source));
        // A null status becomes "" here; the second argument is the inverse of showDialog, so
        // setShowDialog(false) sends true.
        BusProvider.getInstance().post(new PendingStatusDialog(status != null ? status : "", !showDialog));
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
