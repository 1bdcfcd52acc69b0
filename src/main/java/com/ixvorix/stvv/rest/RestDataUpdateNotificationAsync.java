/*
 * Uploads the locally stored notification preferences for the configured stadium. doInBackground
 * loads every NotificationBean from IxvoRixDatabaseHelper, closes the database and turns the rows
 * into a JSON array. It adds the stadium, app, customer and optional device ids, then posts the
 * map as JSON through HttpUtils. The reply is parsed but not acted on: every return statement
 * yields "Executed" and onPostExecute is empty, so the caller gets no outcome.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.NotificationBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestDataUpdateNotificationAsync  extends AsyncTask<String, Void, String> {
	
	private Context mContext;

	public RestDataUpdateNotificationAsync(Context context) {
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
			parameters.put("a", "notif");
			
			JSONArray notifSettings = new JSONArray();
			IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);
			ArrayList<NotificationBean> notification = db.getAllNotification(db.getReadableDatabase());
			// The rows are already in the list, so the database can be closed before the loop and
			// the network call.
			db.close();
			for (int i = 0; i < notification.size(); i++) {
				JSONObject jo = new JSONObject();
				// Each setting becomes its own single-key object, so rows (typeA, true) and
				// (typeB, false) produce [{"typeA":"Y"},{"typeB":"N"}]; an empty table sends an
				// empty array.
				jo.put(notification.get(i).getNotifType(), (notification.get(i).isStatus()) ? "Y" : "N");
				notifSettings.put(jo);
			}
			parameters.put("notif", notifSettings);
			
			parameters.put("app_id", "YOUR_APP_ID");
			String customerId = ProfileUtils.getCustomerId(mContext);
			// Null or "-1" becomes "0", the same mapping the API-log task uses.
			parameters.put("customer_id", ((customerId != null && !"-1".equals(customerId)) ? customerId : "0"));
			String deviceId = StadiaCacheMain.getDeviceId(mContext);
			// device_id is sent only when StadiaCacheMain returns a non-empty value, so a device
			// with no stored id omits the key entirely.
			if (deviceId != null && !"".equals(deviceId)) {
				parameters.put("device_id", deviceId);
			}

			String jsonFeed = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, parameters, false);

			if (jsonFeed != null && jsonFeed.trim().length() > 0) {
				JSONObject  jo = new JSONObject(jsonFeed);
				if ( (jo.getString("success") != null) && ("true".equalsIgnoreCase(jo.getString("success"))) ) {
					return "Executed";
				} else {
					return "Executed";
				}
			}
		} catch ( MalformedURLException e) {			
			Log.e("SC_FOR", "RestDataUpdateNotificationAsync: " +e.getMessage());
		} catch ( IOException e) {
			Log.e("SC_FOR", "RestDataUpdateNotificationAsync2: " +e.getMessage());
		} catch ( ParseException e ) {
			Log.e("SC_FOR", "RestDataUpdateNotificationAsync3: " +e.getMessage());
		} catch ( JSONException e ) {			
			Log.e("SC_FOR", "RestDataUpdateNotificationAsync4: " +e.getMessage());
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
