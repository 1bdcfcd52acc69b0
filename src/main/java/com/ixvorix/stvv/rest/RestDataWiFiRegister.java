/*
 * Sends a device's ID, IP address, MAC address and SSID to HttpUtilsLinks.WIFI_URL as a "register"
 * request in the background. doInBackground sets executeOK only when the server answers "success"
 * as "true". onPostExecute does nothing, so the result reaches no listener and failures show only
 * in the log.
 */
package com.ixvorix.stvv.rest;

import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register MAC - IP - DeviceID call
 *
 */
public class RestDataWiFiRegister extends AsyncTask<String, Void, String> {
	
	private String deviceId;
	private String ip;
	private String ssid;
	private String mac;

	/**
	 * Written in doInBackground and not read anywhere in this class.
	 */
	private boolean executeOK = false; 

	public RestDataWiFiRegister(String deviceId, String ip, String ssid, String mac) {

		this.deviceId = deviceId;
		this.ip = ip;
		this.ssid = ssid;
		this.mac = mac;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("a", "register");
			postParams.put("app_id", "YOUR_APP_ID");
			// All four values are sent exactly as passed to the constructor.
			postParams.put("device_id", deviceId);
			postParams.put("ip", ip);
			postParams.put("macaddress", mac);
			postParams.put("ssid", ssid);

			String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.WIFI_URL, postParams, 1);
			if (jsonString != null && jsonString.trim().length() > 0) {

				JSONObject response = new JSONObject(jsonString);
				// A missing "success" key throws JSONException, logged below, and leaves executeOK
				// false.
				if (response.getString("success") != null && "true".equalsIgnoreCase(response.getString("success"))) {
					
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

	/**
	 * No event is posted here, so callers get no notice of how the request ended.
	 */
	@Override
	protected void onPostExecute(String result) {

	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}

}
