/*
 * Fetches the details of one merchandise order identified by its GUID and publishes them on the
 * event bus as OrderDetailsData. doInBackground posts the GUID and the customer id to the
 * merchandise endpoint, checks the success flag and maps the whole reply onto OrderDetailsBean.
 * onPostExecute then posts the flag together with the bean.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.OrderDetailsData;
import com.ixvorix.stvv.rest.bean.OrderDetailsBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestOrderDetails extends AsyncTask<Void, Void, Boolean> {
    private Context mContext = null;
    private String orderGuid;
    private OrderDetailsBean orderDetails = null;

    public RestOrderDetails(String orderGuid, Context context) {
        this.orderGuid = orderGuid;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("a", "order_details");
            // The identifier is sent as order_guid, while the fanshop request sends order_id; both
            // go to the same endpoint with the same action name.
            postDataParams.put("order_guid", orderGuid);
            postDataParams.put("app_id", "YOUR_APP_ID");
            postDataParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.MERCHANDISE_URL,
                    postDataParams, 1);
            // A null or blank reply leaves result false without throwing.
            if (response != null && response.trim().length() > 0) {
                JSONObject responseOb = new JSONObject(response);
                // A missing success key makes getString throw JSONException, logged with suffix 3.
                // Only a case-insensitive "true" is accepted.
                if (responseOb.getString("success") != null &&
                        "true".equalsIgnoreCase(responseOb.getString("success"))) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.serializeNulls();
                    Gson gson = builder.create();
                    // The whole reply text is mapped, so the bean's fields correspond to the
                    // reply's top-level keys.
                    orderDetails = gson.fromJson(response, OrderDetailsBean.class);
                    result = true;
                }
            }
        } catch (MalformedURLException e) {
            // The numeric suffixes 1 to 5 in these log messages show which catch handled the
            // failure.
            Log.e("SC_FOR", "RestOrderDetails1: " + e.getMessage());
        } catch (IOException e) {
            // A network failure is also broadcast as NoInternet, posted from the worker thread.
            BusProvider.getInstance().post(new NoInternet(true));
            Log.e("SC_FOR", "RestOrderDetails2: " + e.getMessage());
        } catch (JSONException e) {
            Log.e("SC_FOR", "RestOrderDetails3: " + e.getMessage());
        } catch (ParseException e) {
            Log.e("SC_FOR", "RestOrderDetails4: " + e.getMessage());
        } catch (Exception e) {
            Log.e("SC_FOR", "RestOrderDetails5: " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // orderDetails stays null whenever result is false.
        BusProvider.getInstance().post(new OrderDetailsData(result, orderDetails));
    }
}
