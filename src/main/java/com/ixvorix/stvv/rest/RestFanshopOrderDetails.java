/*
 * Fetches the details of one merchandise order in the background and publishes them on the event
 * bus. doInBackground posts the order id and the current customer id to the merchandise endpoint
 * and checks the reply's success flag. It then maps the whole reply onto FanshopOrderDetailsBean.
 * onPostExecute runs on the UI thread and posts a FanshopOrderDetailsData with the flag and the
 * bean. Every exception is caught and logged, so a failed request still produces an event, with
 * result false.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.FanshopOrderDetailsData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.FanshopOrderDetailsBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestFanshopOrderDetails extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private String orderId;
    /**
     * Written only in doInBackground and read in onPostExecute, which the AsyncTask framework
     * always runs afterwards.
     */
    private FanshopOrderDetailsBean orderDetails = null;

    public RestFanshopOrderDetails(String orderId, Context context) {
        this.orderId = orderId;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("a", "order_details");
            postDataParams.put("order_id", orderId);
            postDataParams.put("app_id", "YOUR_APP_ID");
            postDataParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.MERCHANDISE_URL,
                    postDataParams, 1);
            // A null or blank reply skips parsing and leaves result false without throwing.
            if (response != null && response.trim().length() > 0) {
                JSONObject responseOb = new JSONObject(response);
                // A reply without a success key makes getString throw JSONException, which is
                // caught below. Only a case-insensitive "true" counts as success.
                if (responseOb.getString("success") != null &&
                        "true".equalsIgnoreCase(responseOb.getString("success"))) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.serializeNulls();
                    Gson gson = builder.create();
                    // The whole reply text is mapped, not a nested field, so the bean's fields
                    // line up with the reply's top-level keys.
                    orderDetails = gson.fromJson(response, FanshopOrderDetailsBean.class);
                    result = true;
                }
            }
        } catch (MalformedURLException e) {
            Log.e("SC_FOR", "RestOrderDetails: " + e.getMessage());
        } catch (IOException e) {
            // Only a network failure also broadcasts NoInternet, posted from the worker thread
            // before the log line.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestOrderDetails: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestOrderDetails: " + e.getMessage());
        } catch (ParseException e) {
            Log.e("SC_FOR", "RestOrderDetails: " + e.getMessage());
        } catch (Exception e) {
            Log.e("SC_FOR", "RestOrderDetails: " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // orderDetails is still null whenever result is false, since it is only assigned after the
        // success check passes.
        BusProvider.getInstance().post(new FanshopOrderDetailsData(result, orderDetails));
    }
}
