/*
 * Asks the server at HttpUtilsLinks.WIFI_URL whether a given device ID is registered and reports
 * the answer on the bus. doInBackground posts "is_registered" with the ID, then sets isRegistered
 * and executeOK. onPostExecute always posts one WiFiIsRegisteredData event carrying both flags.
 */
package com.ixvorix.stvv.rest;

import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.WiFiIsRegisteredData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is Registered call, returns "is the WiFi with ID <deviceid> registered?"
 *
 */
public class RestDataWiFiIsRegistered extends AsyncTask<String, Void, String> {
	
	private String deviceId;

	/**
	 * Stays false when the call fails or the response lacks "is_registered", so executeOK is
	 * needed to tell "not registered" from "unknown".
	 */
	private boolean isRegistered = false;
	private boolean executeOK = false; 

	public RestDataWiFiIsRegistered(String deviceId) {

		this.deviceId = deviceId;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("a", "is_registered");
			postParams.put("app_id", "YOUR_APP_ID");
			postParams.put("device_id", deviceId);

			String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.WIFI_URL, postParams, 1);
			if (jsonString != null && jsonString.trim().length() > 0) {

				JSONObject response = new JSONObject(jsonString);
				if (response.getString("success") != null && "true".equalsIgnoreCase(response.getString("success"))) {
					
					// getBoolean throws JSONException if the value is not a boolean or a
					// "true"/"false" string; that skips setting executeOK.
					if (response.has("is_registered")) isRegistered = response.getBoolean("is_registered");
					
					// Set only after a "success" of "true", even when "is_registered" was absent.
					executeOK = true;
				}
            }
			
		} catch (MalformedURLException ex) {
			Log.e("SC_FOR", "RestDataWiFiIsRegistered1: " + ex.getMessage());
        } catch (IOException ex) {
        	Log.e("SC_FOR", "RestDataWiFiIsRegistered2: " + ex.getMessage());
        }
        catch(ParseException ex) {
        	Log.e("SC_FOR", "RestDataWiFiIsRegistered3: " + ex.getMessage());
        }
        catch (JSONException ex) {
			Log.e("SC_FOR", "RestDataWiFiIsRegistered4: " + ex.getMessage());
        }

		return "Executed";
	}

	@Override
	protected void onPostExecute(String result) {

		// Posted on every run, including failed ones.
		BusProvider.getInstance().post(new WiFiIsRegisteredData(executeOK, "", isRegistered));
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}

}
