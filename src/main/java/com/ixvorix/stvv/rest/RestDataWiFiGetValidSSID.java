/*
 * Fetches the list of valid SSID names from HttpUtilsLinks.WIFI_URL in the background and
 * publishes it on the bus as a WiFiGetValidSSIDData event. doInBackground posts the "valid_ssid"
 * request and fills ssidLst and executeOK. onPostExecute always posts one event carrying both,
 * even after a failure.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.WiFiGetValidSSIDData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Validate SSID names call, returns "What are the names of the valid SSIDs?" 
 *
 */
public class RestDataWiFiGetValidSSID extends AsyncTask<String, Void, String> {
	
	private Context context = null;
	/**
	 * Becomes true only when the server answers "success" as "true"; every error path leaves it
	 * false.
	 */
	private boolean executeOK = false; 
	private List<String> ssidLst = new ArrayList<String>();

	public RestDataWiFiGetValidSSID(Context context) {

		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected String doInBackground(String... params) {

		try {
			
			HashMap<String, String> postParams = new HashMap<String, String>();
			postParams.put("a", "valid_ssid");
			postParams.put("app_id", "YOUR_APP_ID");

			String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.WIFI_URL, postParams, 1);
			if (jsonString != null && jsonString.trim().length() > 0) {

				JSONObject response = new JSONObject(jsonString);
				if (response.getString("success") != null && "true".equalsIgnoreCase(response.getString("success"))) {
					
					if(response.has("ssid")){
						
						JSONArray jsonArray = response.getJSONArray("ssid");
						
						// Replaced here, but left as the initial empty list when "ssid" is absent
						// or the call fails, so subscribers never receive null.
						ssidLst = new ArrayList<String>();
						for(int i = 0; i < jsonArray.length(); i++){

							ssidLst.add(jsonArray.getString(i));
						}
					}
					
					
					// Set even without an "ssid" key, so success can come with an empty list.
					executeOK = true;
				}
            }
			
		} catch (MalformedURLException ex) {
			// Network, URL and JSON errors are only logged; the bus event still goes out with
			// executeOK false.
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

		// The empty string is passed as the event's second argument on every run.
		BusProvider.getInstance().post(new WiFiGetValidSSIDData(executeOK, "", ssidLst));
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}

}
