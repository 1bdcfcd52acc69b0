/*
 * Requests the web view data for a match and sro_id from the CRM endpoint and publishes it on the
 * event bus. doInBackground checks only the top-level success flag, then maps the whole reply into
 * TicketingOrParkingWebViewBean. onPostExecute posts TicketingWebViewData with the flag and that
 * bean. An IOException also posts NoInternet before the false result is posted.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.TicketingWebViewData;
import com.ixvorix.stvv.rest.bean.TicketingOrParkingWebViewBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the web view data for a match and sro_id from the CRM endpoint. ticketingWebView is
 * posted together with the success flag.
 */
public class RestTicketingViewAsync extends AsyncTask<Void, Void, Boolean> {
	private String matchId;
	private String sroId;
	private Context mContext;
    /**
     * Set in doInBackground and read by onPostExecute on the main thread.
     */
    private TicketingOrParkingWebViewBean ticketingWebView = null;

	public RestTicketingViewAsync(String matchId, String sroId,
			Context mContext) {
		this.matchId = matchId;
		this.mContext = mContext;
		this.sroId = sroId;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean result = false;
		try{
			boolean successTicketing = false;
			HashMap<String,String> postValues = new HashMap<>();
			postValues.put("a", "get_webviews");
			postValues.put("match_id", matchId);
			postValues.put("sro_id", sroId);
			postValues.put("app_id", "YOUR_APP_ID");
			// The customer id comes from the stored profile.
			postValues.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
			String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CRM_URL, postValues, 1);

            if (jsonString != null && jsonString.trim().length() > 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A reply without a success key throws JSONException here, so the flag stays false
                // and no mapping is tried.
                if (jsonObject.getString("success") != null) {
                    if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        successTicketing = true;
                    }
                }
            }

			// the web views are only read from a successful response
			if (successTicketing) {
				Gson gson = new Gson();
	            // The entire reply, including the success field, is mapped, not a nested object.
	            // Fields the bean does not declare are ignored by Gson.
	            ticketingWebView = gson.fromJson(jsonString, TicketingOrParkingWebViewBean.class);
			}

			// On failure or exception ticketingWebView stays null, so subscribers must check it as well
			// as the flag.
			result = successTicketing;
		} catch(IOException io){
			// Posted from the background thread. The task then returns false, and onPostExecute
			// still posts its event with a null bean.
			BusProvider.getInstance().post(new NoInternet(true));
			Log.e("SC_FOR", "RestTicketSalesOpenAsync: "+io.getMessage());
		} catch(JSONException jse){
			Log.e("SC_FOR", "RestTicketSalesOpenAsync: "+jse.getMessage());
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean successTicketing) {
		// Runs on the main thread, so the event is posted once per execution, whatever happened in
		// doInBackground.
		BusProvider.getInstance().post(new TicketingWebViewData(successTicketing, ticketingWebView));
	}

}
