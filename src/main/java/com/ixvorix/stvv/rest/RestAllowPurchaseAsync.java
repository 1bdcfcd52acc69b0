/*
 * Asks the order endpoint whether the current customer may buy, and on success posts an
 * AllowPurchaseBean with the returned flags, texts and URLs on the BusProvider bus. doInBackground
 * fills the bean and returns true only when the reply reports success. onPostExecute then
 * dismisses the optional progress dialog and posts the bean, while a failure posts nothing.
 * setShowDialog must be called before execute, because onPreExecute reads the flag when the task
 * starts.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.AllowPurchaseBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestAllowPurchaseAsync extends AsyncTask<Void, Void, Boolean> {
	
	private ProgressDialog dialog;
	/**
	 * Off by default, unlike the cancel and capture tasks; while false no dialog is created, and
	 * onPostExecute skips the dismiss because dialog stays null.
	 */
	private boolean showDialog = false;
	private Activity mActivity;
	private Context mContext;
	private String return_url;
	private AllowPurchaseBean allowPurchase = new AllowPurchaseBean();
	private String matchId, type;
	
	public RestAllowPurchaseAsync(Activity mActivity, Context mContext,
			String return_url){
		
		this.mActivity = mActivity;
		this.mContext = mContext;
		this.return_url = return_url;
	}
	
	/**
	 * matchId and type are copied unchanged into the posted bean; the three-argument constructor
	 * leaves both null.
	 */
	public RestAllowPurchaseAsync(Activity mActivity, Context mContext, String matchId, 
			String type, String return_url){
		
		this.mActivity = mActivity;
		this.mContext = mContext;
		this.matchId = matchId;
		this.type = type;
		this.return_url = return_url;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		
		boolean result = false;
		try {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("a", "mobile_allow_purchase");
			map.put("app_id", "YOUR_APP_ID");
			map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
			map.put("return_url", return_url);
			
			
			String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.ORDER_URL, map, 1);
			
			if((response!=null) && (response.trim().length()>0)){
				
				JSONObject jsonObject =  new JSONObject(response);
				// getString throws JSONException when the key is absent, so a reply without
				// success ends in the JSON catch with result false; only a case-insensitive "true"
				// continues.
				if((jsonObject.getString("success")!=null) && ("true".equalsIgnoreCase(jsonObject.getString("success"))))
				{
					if(jsonObject.has("login_required"))
						allowPurchase.setLoginRequired(jsonObject.getBoolean("login_required"));
					
					if(jsonObject.has("idin_enabled"))
						allowPurchase.setIdinEnabled(jsonObject.getBoolean("idin_enabled"));
					
					if(jsonObject.has("verified"))
						allowPurchase.setVerified(jsonObject.getBoolean("verified"));
					
					// Each text field is set only when its key is present and non-empty, so
					// {"message":""} leaves setMessage uncalled; the button and iDIN URL fields
					// below follow the same rule.
					if (jsonObject.has("message") && (jsonObject.getString("message")!=null)
							&& (!"".equals(jsonObject.getString("message")))) {
						
						allowPurchase.setMessage(jsonObject.getString("message"));
					}
					
					if (jsonObject.has("button_text") && (jsonObject.getString("button_text")!=null)
							&& (!"".equals(jsonObject.getString("button_text")))) {
						
						allowPurchase.setButtonText(jsonObject.getString("button_text"));
					}
					
					if (jsonObject.has("button_url") && (jsonObject.getString("button_url")!=null)
							&& (!"".equals(jsonObject.getString("button_url")))) {
						
						allowPurchase.setButtonUrl(jsonObject.getString("button_url"));
					}
					
					if (jsonObject.has("idin_url") && (jsonObject.getString("idin_url")!=null)
							&& (!"".equals(jsonObject.getString("idin_url")))) {
						
						allowPurchase.setIDinUrl(jsonObject.getString("idin_url"));
					}
					allowPurchase.setMatchId(matchId);
					allowPurchase.setType(type);
					result = true;
				}
			}
		} catch (MalformedURLException e) {
			Log.e("SC_FOR", "RestAllowPurchaseAsync1: "+e.getMessage());
		} catch (IOException e) {
			// Only an IOException is treated as lost connectivity: it posts NoInternet, and the
			// method then returns false.
			BusProvider.getInstance().post(new NoInternet(true));
			Log.e("SC_FOR", "RestAllowPurchaseAsync2: "+e.getMessage());
		} catch (JSONException e) {
			Log.e("SC_FOR", "RestAllowPurchaseAsync3: "+e.getMessage());
		} catch (ParseException e) {
			Log.e("SC_FOR", "RestAllowPurchaseAsync4: "+e.getMessage());
		}
		return result;
		
	}
	
	
	@Override
	protected void onPreExecute() {
		
		if(showDialog){
			dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT) ;
			dialog.setMessage(mContext.getString(R.string.loading));
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if((dialog!=null) && (dialog.isShowing())){
			dialog.dismiss();
		}
		// A false result posts no event at all, so subscribers hear nothing when the check fails.
		if (result)
			BusProvider.getInstance().post(allowPurchase);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	
	}


	
	public void setShowDialog(boolean showDialog){
		this.showDialog = showDialog;
	}
}
