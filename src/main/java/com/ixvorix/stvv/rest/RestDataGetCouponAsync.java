/*
 * Looks up a coupon by code and card id and, on success, posts a CouponData event with the parsed
 * CouponBean. doInBackground returns true whenever the server reports success, even if the
 * response has no data object, in which case the posted coupon is null. On failure no CouponData
 * is posted, and only an IOException posts NoInternet(true). The coupon field carries the parsed
 * result from the background step to onPostExecute.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.CouponBean;
import com.ixvorix.stvv.rest.bean.CouponData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataGetCouponAsync extends AsyncTask<Void, Void, Boolean> {

    private final Activity mActivity;
    private ProgressDialog dialog;
    private boolean showDialog = false;
    private final String couponCode;
    private final String cardId;
    /**
     * Stays null unless a success response includes data.
     */
    private CouponBean coupon = null;

    public RestDataGetCouponAsync(Activity activity, String couponCode, String cardId) {

        mActivity = activity;
        this.couponCode = couponCode;
        this.cardId = cardId;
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
    protected Boolean doInBackground(Void... params) {

        boolean returnValue = false;

        try {

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("a", "get_coupon");
            nameValuePairs.put("app_id", "YOUR_APP_ID");
            // The customer id is looked up with the activity as context and sent in string form.
            nameValuePairs.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mActivity)));
            nameValuePairs.put("coupon", couponCode);
            nameValuePairs.put("card_id", cardId);

            String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.COUPON_URL, nameValuePairs, 1);
            if (jsonString != null && jsonString.trim().length() > 0) {

                JSONObject json = new JSONObject(jsonString);
                if (json.getString("success") != null && "true".equalsIgnoreCase(json.getString("success"))) {

                    if (json.has("data")) {

                        // data is read as a string and parsed, then passed to Gson as JSON text,
                        // which maps fields onto CouponBean by name.
                        JSONObject dataObj = new JSONObject(json.getString("data"));

                        Gson gson = new Gson();
                        coupon = gson.fromJson(String.valueOf(dataObj), CouponBean.class);
                    }

                    // Set after parsing, so a malformed data object sends control to the
                    // JSONException handler and the task returns false.
                    returnValue = true;
                }
            }

        } catch (MalformedURLException mue) {
            Log.e("SC_FOR", "RestAllowPurchaseAsync1: " + mue.getMessage());
        } catch (IOException ioe) {
            // Only a network error is reported to listeners; other errors are only logged.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestAllowPurchaseAsync2: " + ioe.getMessage());
        } catch (JSONException je) {
            Log.e("SC_FOR", "RestAllowPurchaseAsync3: " + je.getMessage());
        } catch (ParseException pe) {
            Log.e("SC_FOR", "RestAllowPurchaseAsync4: " + pe.getMessage());
        }

        return returnValue;

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }

        // A false result posts nothing, so listeners receive no event for a rejected or failed
        // lookup.
        if (result) {
            BusProvider.getInstance().post(new CouponData(result, coupon));
        }
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
