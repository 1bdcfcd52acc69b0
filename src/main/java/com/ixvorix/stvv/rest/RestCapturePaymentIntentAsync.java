/*
 * Posts a capture request to a caller-given URL with caller-given parameters, and on success
 * stores the returned stripe_customer_id and last4 values in the local database. doInBackground
 * adds the test, app and customer keys to the params map, parses the reply and returns true on a
 * success flag. onPostExecute closes the optional dialog and always posts a CaptureIntentData with
 * that flag and any server error.
 */
package com.ixvorix.stvv.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CaptureIntentData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP call to capture a payment intent
 * 
 *
 */
public class RestCapturePaymentIntentAsync extends AsyncTask<Void, Void, Boolean> {

 private AppCompatActivity mActivity;
	private ProgressDialog dialog;
	private Context mContext;
	private String url;
	/**
	 * Holds the caller's own map rather than a copy, so the keys added in doInBackground also
	 * appear in the caller's map afterward.
	 */
	private HashMap<String, Object> params;
	private boolean showDialog = true ;
	private String error = null;
	/**
	 * Starts null and is set only from the reply, so the id check in doInBackground always lets
	 * the storing block run.
	 */
	private String stripeCustomerId = null;
    private boolean seasonTicket;
	
	public RestCapturePaymentIntentAsync(AppCompatActivity mActivity, Context mContext, String url, HashMap<String, Object> params, boolean seasonTicket){
 	    this.mActivity = mActivity;
		this.mContext = mContext;
		this.params = params;
		this.url = url;
		this.seasonTicket = seasonTicket;
	}

	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		Boolean status = false;
		
		// With no URL, no request is made and the task reports false with a null error.
		if(url!=null){
			try{
				this.params.put("test", HttpUtilsLinks.TEST);
				this.params.put("app_id", "YOUR_APP_ID");
				this.params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
				if(seasonTicket)
					this.params.put("season", "Y");
                String response = HttpUtils.getHttpsUrlByPostJson(url, this.params, true);
                if((response!=null) && (response.trim().length()>0)){
					
					String success = null;
					JSONObject jsonObject =  new JSONObject(response);
					
					if(jsonObject.has("success"))
						success = jsonObject.getString("success");
					
					if((success!=null) && (success.trim().length()>0) && ("true".equalsIgnoreCase(success))){				
						

						if ((stripeCustomerId == null) || ("".equals(stripeCustomerId))) 
						{
							if (jsonObject.has("stripe_customer_id")) 
							{
								stripeCustomerId = jsonObject.getString("stripe_customer_id");
								// A literal "null" string is turned into a real null so that it
								// does not count as an id.
								if ("null".equalsIgnoreCase(stripeCustomerId))
									stripeCustomerId = null;
							}

							String last4 = "";
							if (jsonObject.has("last4"))
								last4 = jsonObject.getString("last4");

							// The database is written when either value is present; for example,
							// stripe_customer_id "null" with last4 "4242" calls updateStripeId
							// with a null id and "4242". The helper is closed right after the
							// update.
							if ((stripeCustomerId != null) || ((last4!=null) && (!"".equals(last4)))) 
							{
								IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(mActivity);
								dbHelper.updateStripeId(dbHelper.getWritableDatabase(), stripeCustomerId,last4);
								dbHelper.close();
							}
						}

						// Success is reported even when neither value came back and the database
						// was left untouched.
						status = true;
					}
					else {
						if (jsonObject.has("error") && (jsonObject.getString("error") != null)) {
							error = jsonObject.getString("error");
						}


					}
					
				}
			}
			catch (MalformedURLException e) {
				Log.e("SC_FOR","RestDataPayOrderStripeAsync: "+e.getMessage());
			}catch(IOException e){
				BusProvider.getInstance().post(new NoInternet(true));
				Log.e("SC_FOR","RestDataPayOrderStripeAsync: "+e.getMessage());
			}catch(JSONException e){
				Log.e("SC_FOR","RestDataPayOrderStripeAsync: "+e.getMessage());
			}catch(Exception e){
				Log.e("SC_FOR","RestDataPayOrderStripeAsync: "+e.getMessage());
			}
		}
		
		return status;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	
	}

	@Override
	protected void onPreExecute() {
	if(showDialog){
		dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(mContext.getString(R.string.progressMessage));
		dialog.setCancelable(false);
		dialog.show();
	}
}

	@Override
	protected void onPostExecute(Boolean result) {
	
	if((dialog!=null) && (dialog.isShowing())){
				dialog.dismiss();
			}
	
	BusProvider.getInstance().post(new CaptureIntentData(result, error));
}

	public void setShowDialog(boolean showDialog){
		this.showDialog = showDialog;
	}
	
}
