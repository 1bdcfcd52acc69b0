/*
 * Reports the customer's API-log setting to the customer endpoint for the configured stadium.
 * doInBackground reads the flag from IxvoRixDatabaseHelper and closes the database before any
 * network work. It then posts "Y" or "N" under "log" with the stadium id, app id and customer id,
 * and ignores what the reply says. Every return statement yields "Executed", so callers cannot
 * tell success from failure, and onPostExecute does nothing.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataUpdateApiLogAsync extends AsyncTask<String, Void, String> {

	private Context mContext;
	
	public RestDataUpdateApiLogAsync(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		
		try {
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
			parameters.put("a", "updatelog");
			
			IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);
			boolean logApi = db.getCustomerApiLog(db.getReadableDatabase());
			// Closing here releases the database before the possibly slow HTTP call.
			db.close();
			
			parameters.put("log", (logApi) ? "Y" : "N");

			parameters.put("app_id", "YOUR_APP_ID");
			String customerId = ProfileUtils.getCustomerId(mContext);
			// A null or "-1" customer id is sent as "0"; any other value, for example "42", is
			// passed through unchanged.
			parameters.put("customer_id", ((customerId != null && !"-1".equals(customerId)) ? customerId : "0"));
			
			String jsonFeed = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, parameters, false);

			if (jsonFeed != null && jsonFeed.trim().length() > 0) {
				JSONObject  jo = new JSONObject(jsonFeed);
				// Both branches return "Executed"; parsing matters only because malformed JSON or
				// a missing "success" key throws JSONException, which is logged below.
				if ( (jo.getString("success") != null) && ("true".equalsIgnoreCase(jo.getString("success"))) ) {
					return "Executed";
				} else {
					return "Executed";
				}
			}

		} catch ( MalformedURLException e) {
			Log.e("SC_FOR", "RestDataUpdateApiLogAsync: " +e.getMessage());
		} catch ( IOException e) {
			Log.e("SC_FOR", "RestDataUpdateApiLogAsync2: " +e.getMessage());
		} catch ( ParseException e ) {
			Log.e("SC_FOR", "RestDataUpdateApiLogAsync3: " +e.getMessage());
		} catch ( JSONException e ) {			
			Log.e("SC_FOR", "RestDataUpdateApiLogAsync4: " +e.getMessage());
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
