/*
 * Asks the tickets endpoint whether sales are open for one match and posts TicketSalesOpenData
 * with the answer and the match id. The task returns true only when the reply has both success and
 * open equal to "true", ignoring case. Every other reply, and every caught exception, gives false.
 * An IOException also posts NoInternet before the false result is posted.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.TicketSalesOpenData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestTicketSalesOpenAsync extends AsyncTask<Void, Void, Boolean> {
	private String matchId;
	private Context mContext;

	public RestTicketSalesOpenAsync(String matchId, Context mContext) {
		this.matchId = matchId;
		this.mContext = mContext;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean result = false;
		try{
			boolean successTicketing = false;
			HashMap<String,String> postValues = new HashMap<>();
			postValues.put("a", "ticket_sales_open");
			postValues.put("match_id", matchId);
			postValues.put("app_id", "YOUR_APP_ID");
			postValues.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
			// Sends Y or N depending on the app-wide StadiaSettings.hasTicketing flag at the time
			// the task runs.
			postValues.put("show_tickets", StadiaSettings.hasTicketing ? "Y" : "N");
			String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.TICKETS_URL, postValues, 1);
			if (jsonString != null && jsonString.trim().length() > 0) {
				JSONObject jsonObject = new JSONObject(jsonString);
				// A reply without a success or open key makes getString throw JSONException, which
				// is caught below and leaves result false.
				if (jsonObject.getString("success") != null) {
					if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
						if (jsonObject.getString("open") != null) {
							if ("true".equalsIgnoreCase(jsonObject.getString("open"))) {
								successTicketing = true;
							}
						}
					}
				}
			}
			// Assigned only after parsing finishes, so an exception part way through keeps result
			// false. For example, {"success":"true","open":"false"} gives false.
			result = successTicketing;
		} catch(IOException io){
			BusProvider.getInstance().post(new NoInternet(true));
			Log.e("SC_FOR", "RestTicketSalesOpenAsync: "+io.getMessage());
		} catch(JSONException jse){
			Log.e("SC_FOR", "RestTicketSalesOpenAsync: "+jse.getMessage());
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean successTicketing) {
		try{
			// Any exception thrown while posting is swallowed, so a failing subscriber cannot
			// crash the main thread here.
			BusProvider.getInstance().post(new TicketSalesOpenData(successTicketing, matchId));
		}catch(Exception e){
			//do nothing.
		}
	}

}
