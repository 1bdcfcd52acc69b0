/*
 * Saves profile fields supplied by the caller to the customer endpoint, optionally behind a modal
 * progress dialog. The caller's map becomes the request body: doInBackground adds the app id and
 * customer id, posts it as JSON, and returns true when "success" is "true" ignoring case or the
 * reply is empty, false otherwise. The dialog appears in onPreExecute only if setShowDialog(true)
 * was called before execute. onPostExecute dismisses it whatever the result.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataUpdateUserRegAsync extends AsyncTask<String, Void, Boolean> {
	private ProgressDialog dialog = null;
	private Activity mActivity;
	private Context mContext;
	/**
	 * Held by reference, so the entries added in doInBackground also appear in the caller's map.
	 */
	private HashMap<String, String> params;
	/**
	 * Defaults to false; changing it after execute has no effect, because onPreExecute runs during
	 * execute.
	 */
	private boolean showDialog = false;
	
	public RestDataUpdateUserRegAsync(final Activity activity, Context context, HashMap<String, String> params) {
		this.mActivity = activity;
		this.mContext = context;
		this.params = params; 
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			dialog =  new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
			dialog.setMessage(mContext.getString(R.string.saving_profile));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		// With no endpoint configured, the task returns false without sending any request.
		if (HttpUtilsLinks.CUSTOMER_URL != null) {
			try {
				this.params.put("app_id", "YOUR_APP_ID");
				this.params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
				
				String jsonFeed = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, this.params, 1);

				if (jsonFeed != null && jsonFeed.trim().length() > 0) {
					JSONObject  jo = new JSONObject(jsonFeed);
					String successStr = jo.getString("success");
					if ( (successStr != null) && ("true".equalsIgnoreCase(successStr)) ) {
							return true;
					} else {
						// If the reply lacks "error", this read throws JSONException, which is
						// caught below; the result is false either way.
						jo.getString("error");
						return false;
					}
				}
				// An empty response is treated as success
				return true;

			} catch ( MalformedURLException e) {
				Log.e("SC_FOR", "RestDataUpdateUserRegAsync: " +e.getMessage());
			} catch ( IOException e) {
				Log.e("SC_FOR", "RestDataUpdateUserRegAsync: " +e.getMessage());
			} catch ( ParseException e ) {
				Log.e("SC_FOR", "RestDataUpdateUserRegAsync: " +e.getMessage());
			} catch ( JSONException e ) {			
				Log.e("SC_FOR", "RestDataUpdateUserRegAsync: " +e.getMessage());
			} catch ( Exception e ) {
				Log.e("SC_FOR", "RestDataUpdateUserRegAsync: " +e.getMessage());
			}
			
		}
		
		return false;
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}

	@Override
	protected void onPostExecute(Boolean result) {
		// dialog stays null when no dialog was requested, hence the check.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
	
	
}
