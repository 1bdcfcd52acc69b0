/*
 * Requests the wallet web view data for the current customer and posts a CashlessCardWebViewData
 * on the bus with the outcome and the parsed bean. On success, Gson maps the whole reply into a
 * CashlessCardWebViewBean; otherwise the bean stays null. The event is posted after every run,
 * whether it failed or not, and no progress dialog is shown.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CashlessCardWebViewData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.rest.bean.CashlessCardWebViewBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestCashlessCardAsync extends AsyncTask<Void, Void, Boolean> {
	
	private Context mContext;
	private CashlessCardWebViewBean cashlessCardWebView = null;
	
	public RestCashlessCardAsync(Context mContext){
		
		this.mContext = mContext;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		boolean result = false;
		try {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("a", "wallet_webview");
			map.put("app_id", "YOUR_APP_ID");
			map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
			
			
			String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.WALLET_URL, map, 1);
			
			if((response!=null) && (response.trim().length()>0)){
				
				JSONObject jsonObject =  new JSONObject(response);
				// A reply without success makes getString throw JSONException, which ends with
				// result false and a null bean.
				if((jsonObject.getString("success")!=null) && ("true".equalsIgnoreCase(jsonObject.getString("success"))))
				{
					Gson gson = new Gson();
					// Gson maps the full reply text rather than a sub-object, so the bean's fields
					// correspond to the top-level keys of the reply.
					cashlessCardWebView = gson.fromJson(response, CashlessCardWebViewBean.class);
					result = true;
				}
			}
		} catch (MalformedURLException e) {
			Log.e("SC_FOR", "RestCashlessCardAsync1: "+e.getMessage());
		} catch (IOException e) {
			// Only an IOException posts NoInternet; the other caught failures are just logged.
			BusProvider.getInstance().post(new NoInternet(true));
			Log.e("SC_FOR", "RestCashlessCardAsync2: "+e.getMessage());
		} catch (JSONException e) {
			Log.e("SC_FOR", "RestCashlessCardAsync3: "+e.getMessage());
		} catch (ParseException e) {
			Log.e("SC_FOR", "RestCashlessCardAsync4: "+e.getMessage());
		}
		return result;
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		BusProvider.getInstance().post(new CashlessCardWebViewData(result, cashlessCardWebView));
	}

}
