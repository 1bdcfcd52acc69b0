/*
 * Registers this device with the customer endpoint in the background and saves the device id the
 * server assigns. doInBackground builds a parameter map from device details, the push token, the
 * customer id and the cached version name. It posts the map as JSON through HttpUtils and returns
 * the "device_id" from a successful reply, or "" otherwise. onPostExecute then runs on the UI
 * thread and passes only a non-empty id to StadiaCacheMain for storage, so a failure leaves stored
 * preferences untouched.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.PhoneUtils;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONObject;

public class RestDataRegisterDeviceAsync  extends AsyncTask<String, Void, String> {

	private Activity mActivity;
	private Context mContext;
	/**
	 * Sent unchanged as "pushtoken"; a null token is still put into the map.
	 */
	private String pushToken;

	
	public RestDataRegisterDeviceAsync(Activity activity, Context context, String pushToken) {
		this.mActivity = activity;
		this.mContext = context;
		this.pushToken = pushToken;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		
		try {
		        HashMap<String, Object> parameters = new HashMap<String, Object>();
		        parameters.put("a", "register_device");
				parameters.put("device_platform", "Android");
				parameters.put("device_type", PhoneUtils.getDeviceName());
				parameters.put("device_os", PhoneUtils.getAndroidVersion());
				parameters.put("device_name", PhoneUtils.getDeviceName());
				// Registration always reports "N" for five_ghz, unlike the update task, which
				// takes the value from its caller.
				parameters.put("five_ghz", "N");
				parameters.put("pushtoken", pushToken);

				parameters.put("app_id", "YOUR_APP_ID");
				parameters.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
				// app_version is left out rather than sent empty when the cached version name is
				// null or "".
				if (StadiaCacheMain.currentVersionName != null &&
						!StadiaCacheMain.currentVersionName.equals("")) {
					parameters.put("app_version", StadiaCacheMain.currentVersionName);
				}
				
				String jsonFeed = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, parameters, false);

				if (jsonFeed != null && jsonFeed.trim().length() > 0) {
					JSONObject  jo = new JSONObject(jsonFeed);
					// getString throws JSONException when "success" or "device_id" is missing, and
					// the final catch turns that into an "" result; a "success" of "TRUE" also
					// passes because the check ignores case.
					if ( (jo.getString("success") != null) && ("true".equalsIgnoreCase(jo.getString("success"))) ) {
						if ( (jo.getString("device_id") != null) && (!"".equals(jo.getString("device_id"))) ) {
							return jo.getString("device_id");
						}
					} 
				}
		} catch ( MalformedURLException e) {
			Log.e("SC_FOR", "RestDataRegisterDeviceAsync1: " +e.getMessage());
		} catch ( IOException e) {
			Log.e("SC_FOR", "RestDataRegisterDeviceAsync2: " +e.getMessage());
		} catch ( ParseException e ) {
			Log.e("SC_FOR", "RestDataRegisterDeviceAsync3: " +e.getMessage());
	    } catch ( Exception e ) {
			Log.e("SC_FOR", "RestDataRegisterDeviceAsync4: " +e.getMessage());
		}
		
		// "" is the failure signal that onPostExecute checks before saving anything.
		return "";
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null &&
				!"".equals(result)) {
			StadiaCacheMain.addDeviceIdToPrefences(result, mContext);
		}
	}
}
