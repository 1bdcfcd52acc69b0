/*
 * Sends a cancel_order request for one order and always posts a CancelOrderData with the outcome
 * and an error text on the bus when done. doInBackground returns true only when the reply has both
 * success and cancelled equal to true, ignoring case. Every other reply path sets error to a
 * server message or a string resource. The progress dialog is shown by default and is closed
 * before the event is posted.
 */
package com.ixvorix.stvv.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CancelOrderData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP call to cancel_order 
 *
 */
public class RestCancelOrderAsync extends AsyncTask<Void, Void, Boolean>{

	private AppCompatActivity mActivity;
	private ProgressDialog dialog;
	private Context mContext;
	private String orderId,orderType;
	private boolean seasonTicket;
	private boolean showDialog = true ;
	/**
	 * Written on the background thread and read in onPostExecute; it stays null when an exception
	 * ends the request, so a false result can arrive with no error text.
	 */
	private String error = null;

	public RestCancelOrderAsync(AppCompatActivity mActivity, Context mContext,
			String orderId,String orderType,boolean seasonTicket){

		this.mActivity = mActivity;
		this.mContext = mContext;
		this.orderId = orderId;
		this.orderType = orderType;
		this.seasonTicket = seasonTicket;

	}
	@Override
	protected Boolean doInBackground(Void... params) {

		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("a", "cancel_order");
			map.put("order_id", orderId);
			map.put("order_type", orderType);
			// The season key is sent only for season tickets; otherwise it is left out of the
			// request.
			if(seasonTicket)
				map.put("season", "Y");

			map.put("app_id", "YOUR_APP_ID");
			map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

			String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.ORDER_URL, map, true);

			if(response!=null && response.trim().length()>0){

				JSONObject json = new JSONObject(response);
				String success = null; 

				if(json.has("success")) {
					success = json.getString("success");
				}
				if(success!=null && success.trim().length() > 0 && "true".equalsIgnoreCase(success)){

					boolean cancelled = false;
					// A success reply without cancelled set to true, for example
					// {"success":"true","cancelled":"false"}, returns false with the generic
					// cancel error.
					if(json.has("cancelled") && "true".equalsIgnoreCase(json.getString("cancelled"))){
						cancelled = true;
					}
					else{
						error = mContext.getString(R.string.order_cancel_error);
					}
					return cancelled;
				}
				else{
					// The server's error message takes priority over the generic resource text.
					if(json.has("error") && json.getString("error")!=null)
						error = json.getString("error");
					else
						error = mContext.getString(R.string.order_cancel_error);
				}
			}
			else
				error = mContext.getString(R.string.no_response);

		}catch (MalformedURLException e) {
			Log.e("SC_FOR","RestPayIDealAsync: "+e.getMessage());
		}catch(IOException e){
			// An IOException also posts NoInternet, so a subscriber may receive both that event
			// and a failed CancelOrderData.
			BusProvider.getInstance().post(new NoInternet(true));
			Log.e("SC_FOR","RestPayIDealAsync: "+e.getMessage());
		}catch(JSONException e){
			Log.e("SC_FOR","RestPayIDealAsync: "+e.getMessage());
		}catch(Exception e){
			Log.e("SC_FOR","RestPayIDealAsync: "+e.getMessage());
		}

		return false;
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	}

	@Override
	protected void onPreExecute() {
		if(showDialog){
			dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
			dialog.setMessage(mContext.getString(R.string.canceling_order));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if((dialog!=null) && (dialog.isShowing())){
			dialog.dismiss();
		}

		BusProvider.getInstance().post(new CancelOrderData(result, error));
	}

	public void setShowDialog(boolean showDialog){
		this.showDialog = showDialog;
	}

}
