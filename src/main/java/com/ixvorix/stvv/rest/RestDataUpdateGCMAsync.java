/*
 * Posts a push registration id for the current customer to the customer endpoint and reports
 * whether the server accepted it. doInBackground sends the id under "gcm", with the customer id
 * under both "cid" and "customer_id". It returns true only for a reply whose "success" equals
 * "true", ignoring case. No onPostExecute is overridden, so this class never uses the result
 * itself.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataUpdateGCMAsync extends AsyncTask<Void, Void, Boolean> {

	private Context context = null;
	private String regid;

	public RestDataUpdateGCMAsync(Context context, String regid) {
		this.context = context;
		this.regid = regid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Stays false for an empty reply, a rejected request, or a caught IOException or
		// JSONException.
		boolean success = false;
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("a", "updategcm");
		postParams.put("cid",  String.valueOf(ProfileUtils.getCustomerId(context)));
		postParams.put("gcm", regid);
		postParams.put("app_id", "YOUR_APP_ID");
		postParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(context)));
		try {
			String jsonFeed = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, postParams, 1);
			if (jsonFeed != null && jsonFeed.trim().length() > 0) {
				JSONObject  jo = new JSONObject(jsonFeed);
				if ( (jo.getString("success") != null) && ("true".equalsIgnoreCase(jo.getString("success"))) ) {
					success = true;
				} 
			}
		} catch (IOException ex) {
			Log.d("SC_FOR", "RestDataUpdateGCMAsync:IOError: " + ex.getMessage());
		} catch (JSONException e) {
			Log.d("SC_FOR", "RestDataUpdateGCMAsync:JSONError: " + e.getMessage());
		}
		return success;
	}

}
