/*
 * Sends updated details for an already known device id and saves the id the server returns.
 * doInBackground assembles the device id, platform, model, Android version, 5 GHz flag, push
 * token, app id, customer id and, when known, the app version. It posts them as JSON through
 * HttpUtils. A reply whose "success" is "true" in any case and whose "device_id" is non-empty
 * yields that id; every other outcome, including caught exceptions, yields "". onPostExecute runs
 * on the UI thread and passes only a non-empty id to StadiaCacheMain, so a failed update keeps
 * whatever id was stored before.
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

public class RestDataUpdateDeviceAsync  extends AsyncTask<String, Void, String> {

	@SuppressWarnings("unused")
	private Activity mActivity;
	private Context mContext;
	private String deviceId;
	private String pushToken;
	/**
	 * Mapped to five_ghz, where true becomes "Y" and false becomes "N".
	 */
	private boolean hasFiveGhz;
	
	public RestDataUpdateDeviceAsync(Activity activity, Context context, String deviceId, String pushToken,
			boolean hasFiveGhz) {
		this.mActivity = activity;
		this.mContext = context;
		this.deviceId = deviceId;
		this.pushToken = pushToken;
		this.hasFiveGhz = hasFiveGhz;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {
		try {
	        HashMap<String, Object> parameters = new HashMap<String, Object>();
	        parameters.put("a", "update_device");
	        // The caller's id goes out under device_id, but the id saved afterwards is the one in
	        // the reply, not this field.
	        parameters.put("device_id", deviceId);
			parameters.put("device_platform", "Android");
			parameters.put("device_type", PhoneUtils.getDeviceName());
			parameters.put("device_os", PhoneUtils.getAndroidVersion());
			if (hasFiveGhz) {
				parameters.put("five_ghz", "Y");
			} else {
				parameters.put("five_ghz", "N");	
			}
			parameters.put("pushtoken", pushToken);
			
			parameters.put("app_id", "YOUR_APP_ID");
			parameters.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
			// app_version is left out instead of being sent empty when the cached version name is
			// null or "".
			if (StadiaCacheMain.currentVersionName != null &&
					!StadiaCacheMain.currentVersionName.equals("")) {
				parameters.put("app_version", StadiaCacheMain.currentVersionName);
			}

			String jsonFeed = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, parameters, false);
			if (jsonFeed != null && jsonFeed.trim().length() > 0) {
				JSONObject  jo = new JSONObject(jsonFeed);
				if ( (jo.getString("success") != null) && ("true".equalsIgnoreCase(jo.getString("success"))) ) {					
					if ( (jo.getString("device_id") != null) && (!"".equals(jo.getString("device_id"))) ) {
						return jo.getString("device_id");
					}
				} 
			}
		} catch ( MalformedURLException e) {
			Log.e("SC_FOR", "RestDataUpdateDeviceAsync: " +e.getMessage());
		} catch ( IOException e) {			
			Log.e("SC_FOR", "RestDataUpdateDeviceAsync: " +e.getMessage());
		} catch ( ParseException e ) {			
			Log.e("SC_FOR", "RestDataUpdateDeviceAsync: " +e.getMessage());
	    } catch ( Exception e ) {
			Log.e("SC_FOR", "RestDataUpdateDeviceAsync: " +e.getMessage());
		}
		// Reached after any caught exception or an unsuccessful reply; "" tells onPostExecute to
		// store nothing.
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
