/*
 * Posts a customer id and a radiusUsername value for the configured stadium under action
 * "updatefive". The task builds the parameter map, sends it as JSON through HttpUtils, and parses
 * the reply only to check "success". Every return statement yields "Executed" and onPostExecute is
 * empty. Because the final catch covers Exception, any exception inside doInBackground is logged
 * rather than thrown.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataUpdateWifiTypeAsync  extends AsyncTask<String, Void, String> {
	
	private Context mContext;
	private String id;
	private String radiusUsername;

	public RestDataUpdateWifiTypeAsync(Context context, String id, String radiusUsername) {
		this.mContext = context;
		this.id = id;
		this.radiusUsername = radiusUsername;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		
		try {
			HashMap<String, String> parameters =new HashMap<String, String>();
			parameters.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
			parameters.put("a", "updatefive");
			// The id from the constructor is sent as "cid", while the stored customer id goes
			// separately as "customer_id".
			parameters.put("cid", id);
			parameters.put("ruser", radiusUsername);
			
			parameters.put("app_id", "YOUR_APP_ID");
			parameters.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

			String jsonFeed = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, parameters, 1);

			if (jsonFeed != null && jsonFeed.trim().length() > 0) {
				JSONObject  jo = new JSONObject(jsonFeed);
				// A reply lacking "success" throws JSONException, which is logged below; either
				// branch returns the same value.
				if ( (jo.getString("success") != null) && ("true".equalsIgnoreCase(jo.getString("success"))) ) {
					return "Executed";
				} else {
					return "Executed";
				}
			}
		} catch ( MalformedURLException e) {
			Log.e("SC_FOR", "RestDataUpdateWifiTypeAsync: " +e.getMessage());
		} catch ( IOException e) {
			Log.e("SC_FOR", "RestDataUpdateWifiTypeAsync: " +e.getMessage());
		} catch ( ParseException e ) {
			Log.e("SC_FOR", "RestDataUpdateWifiTypeAsync: " +e.getMessage());
		} catch ( JSONException e ) {			
			Log.e("SC_FOR", "RestDataUpdateWifiTypeAsync: " +e.getMessage());
		}  catch ( Exception e ) {
			Log.e("SC_FOR", "RestDataUpdateWifiTypeAsync: " +e.getMessage());
		}
		// Reached for an empty reply or after any caught exception.
		return "Executed";
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}

	@Override
	protected void onPostExecute(String result) {			
	}
}
