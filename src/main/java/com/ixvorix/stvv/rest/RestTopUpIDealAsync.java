/*
 * Sends an iDeal wallet top-up, made of an order id and a Stripe source, to the caller's URL and
 * reports the outcome with IDealPayData. onPreExecute may show a non-cancelable progress dialog,
 * and onPostExecute dismisses it before posting the result and error text. The first constructor
 * uses the default action "ideal_topup". setShowDialog must be called before execute, because
 * onPreExecute reads the flag.
 */
package com.ixvorix.stvv.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.IDealPayData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestTopUpIDealAsync extends AsyncTask<Void, Void, Boolean>{
    private AppCompatActivity mActivity;
	private String orderId;
	private String stripeSource;
	private String url;
	private String action;
	private Context mContext;
	/**
	 * Read only in onPreExecute. Changing it after execute has no effect.
	 */
	private boolean showDialog = true;
	private ProgressDialog dialog = null;
	/**
	 * Stays null on success, on a null url and on every caught exception. It is set only when a
	 * reply arrives without success "true" or when the reply is empty.
	 */
	private String error = null;

	public RestTopUpIDealAsync(AppCompatActivity mActivity, Context mContext, String orderId, String stripeSource, String url){
        this.mActivity = mActivity;
		this.mContext = mContext;
		this.orderId = orderId;
		this.stripeSource = stripeSource;
		this.url = url;
	}

	public RestTopUpIDealAsync(AppCompatActivity mActivity, Context mContext, String action, String orderId, String stripeSource, String url){
        this.mActivity = mActivity;
		this.mContext = mContext;
		this.action = action;
		this.orderId = orderId;
		this.stripeSource = stripeSource;
		this.url = url;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if(url != null){
			try{
				HashMap<String,Object> postValues = new HashMap<>();
				// A null or empty action falls back to ideal_topup. The map holds Objects so that
				// test can be sent as a boolean.
				if(action != null && !"".equalsIgnoreCase(action)){
					postValues.put("a", action);
				}else{
					postValues.put("a", "ideal_topup");
				}
				postValues.put("transaction_id", orderId);
				postValues.put("stripeSource", stripeSource);
				// Mirrors the global HttpUtilsLinks.TEST switch on every request.
				if(HttpUtilsLinks.TEST){
					postValues.put("test", true);
				}else{
					postValues.put("test", false);
				}
				postValues.put("app_id", "YOUR_APP_ID");
				postValues.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
				// Uses the overload with a boolean third argument, which differs from the int
				// overload used by the ticket tasks.
				String jsonString = HttpUtils.getHttpsUrlByPostJson(url, postValues, true);
				if(jsonString != null && jsonString.trim().length() > 0){
					final JSONObject data = new JSONObject(jsonString);
					String success = null;
					// Checking has first means a missing success key does not throw, unlike the
					// other tasks.
					if (data.has("success")) {
						success = data.getString("success");
					}
					if(success != null && success.trim().length() > 0){
						if("true".equalsIgnoreCase(success)){
							// Returning here leaves error null, so subscribers see true with no
							// message.
							return true;
						}
					}

					// For example, {"success":"false","error":"Declined"} yields error "Declined",
					// while {"success":"false"} falls through to the generic message below.
					if(data.has("error")){
						if(data.getString("error") != null){
							error = data.getString("error");
						}
					}
					// A reply without success "true" and without its own error text ends with this
					// generic iDeal message in error.
					if(error == null){
						error = mContext.getString(R.string.ideal_payment_error);
					}
				}else{
					// A null or blank reply yields the no_response text.
					error = mContext.getString(R.string.no_response);
				}
			}catch(MalformedURLException e){
				Log.e("SC_FOR", "RestPayIDealAsync: "+e.getMessage());
			}catch(IOException io){
				BusProvider.getInstance().post(new NoInternet(true));
				Log.e("SC_FOR", "RestPayIDealAsync: "+io.getMessage());
			}catch(JSONException jse){
				Log.e("SC_FOR", "RestPayIDealAsync: "+jse.getMessage());
			}catch (Exception e) {
				Log.e("SC_FOR", "RestPayIDealAsync: "+e.getMessage());
			}
		}

		return false;
	}

	@Override
	protected void onPreExecute(){
		if(showDialog){
			// The dialog is built on the activity, and setCancelable(false) keeps the back key
			// from closing it while the request runs.
			dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
			dialog.setMessage(mContext.getString(R.string.progressMessage));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values){
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// An exception from dismiss is ignored, and finally clears the reference either way.
		if(dialog != null && dialog.isShowing()){
			try{
				dialog.dismiss();
			}catch(Exception e){
			}finally{
				dialog = null;
			}
		}
		// Posted whether or not a dialog was shown.
		BusProvider.getInstance().post(new IDealPayData(result, error));
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
}
