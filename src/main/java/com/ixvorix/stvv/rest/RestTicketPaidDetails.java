/*
 * Looks up a paid ticket order by transaction id in the background and publishes the outcome on
 * the event bus. doInBackground posts form values to the caller's URL, parses the JSON reply and,
 * when success is "true", maps the nested data.order string into ticketPaid. onPostExecute then
 * posts TicketPaidData with the returned flag and that field. An IOException also posts
 * NoInternet, and TicketPaidData is still posted afterwards with false.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.TicketPaidData;
import com.ixvorix.stvv.rest.bean.TicketPaidBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestTicketPaidDetails extends AsyncTask<Void, Void, Boolean>{
	private String transactionId;
	private String sUrl;
	private String sAction;
	private Context mContext;
	/**
	 * Written in doInBackground and read in onPostExecute. It is null unless a successful reply
	 * carried an order other than "false".
	 */
	private TicketPaidBean ticketPaid = null;
	private boolean seasonTicket;

	public RestTicketPaidDetails(String transactionId, String sUrl, String sAction,
			Context mContext, boolean seasonTicket) {
		this.transactionId = transactionId;
		this.sUrl = sUrl;
		this.sAction = sAction;
		this.mContext = mContext;
		this.seasonTicket = seasonTicket;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean result = false;
		// With no URL, no request is made: the result stays false and ticketPaid stays null.
		if(sUrl != null){
			try{
				HashMap<String,String> postValues = new HashMap<>();
				postValues.put("a", sAction);
				postValues.put("transaction_id", transactionId);
				// The season key is sent only for season tickets and is left out of the request
				// otherwise.
				if(seasonTicket){
					postValues.put("season", "Y");
				}
				postValues.put("app_id", "YOUR_APP_ID");
				// The customer id comes from the stored profile, not from the caller.
				postValues.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
				String jsonString = HttpUtils.getHttpsUrlByPostJson(sUrl, postValues, 1);
				if (jsonString != null && jsonString.trim().length() > 0) {
					JSONObject jsonObject = new JSONObject(jsonString);
					if (jsonObject.getString("success") != null) {
						if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
							// result is set before data is read, so a reply with success "true"
							// but no data or order object throws JSONException after this line and
							// the task still returns true with ticketPaid null.
							result = true;
							Gson gson = new GsonBuilder().serializeNulls().create();
							// The server can send the string "false" as the order. Then result is
							// true but ticketPaid stays null.
							if (!"false".equalsIgnoreCase(jsonObject.getJSONObject("data").getString("order"))) {
								// The order arrives as a JSON string inside the data object, so
								// Gson parses it a second time into the bean.
								ticketPaid = gson.fromJson(jsonObject.getJSONObject("data").getString("order"), TicketPaidBean.class);
							}
						}
					}
				}
			} catch(IOException io){
				// Posted from the background thread. doInBackground then returns false.
				BusProvider.getInstance().post(new NoInternet(true));
				Log.e("SC_FOR", "RestTicketOrderDetails: "+io.getMessage());
			} catch(JSONException jse){
				Log.e("SC_FOR", "RestTicketOrderDetails: "+jse.getMessage());
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Runs on the main thread after doInBackground, so subscribers always get an event, with
		// success false on any caught exception.
		BusProvider.getInstance().post(new TicketPaidData(success, ticketPaid));
	}
}
