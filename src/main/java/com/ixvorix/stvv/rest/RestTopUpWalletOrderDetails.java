/*
 * Fetches one wallet top-up order by its top-up transaction id and publishes it on the event bus.
 * The customer id is supplied by the caller rather than read from the profile. When the reply's
 * success is "true", Gson maps the whole reply into TopUpWalletBean. onPostExecute posts
 * TopUpWalletData with the flag and the bean, and an IOException also posts NoInternet.
 */
package com.ixvorix.stvv.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.TopUpWalletData;
import com.ixvorix.stvv.rest.bean.TopUpWalletBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestTopUpWalletOrderDetails extends AsyncTask<Void, Void, Boolean> {
	private String topUpTransactionId;
	private String topUpCustomerId;
    /**
     * Written in the background and read in onPostExecute.
     */
    private TopUpWalletBean topUpWallet = null;

	public RestTopUpWalletOrderDetails(String topUpTransactionId, String topUpCustomerId) {
		this.topUpTransactionId = topUpTransactionId;
		this.topUpCustomerId = topUpCustomerId;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean result = false;
		try{
			boolean successTopUp = false;
			HashMap<String,Object> postValues = new HashMap<>();
			postValues.put("a", "get_wallet_topup_order");
			postValues.put("topup_transaction_id", topUpTransactionId);
			postValues.put("app_id", "YOUR_APP_ID");
			postValues.put("customer_id", topUpCustomerId);
			// Goes to the fixed wallet URL, using the overload with a boolean third argument.
			String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.WALLET_URL, postValues, true);
            if (jsonString != null && jsonString.trim().length() > 0) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A reply without a success key throws JSONException, which is caught below with
                // successTopUp still false.
                if (jsonObject.getString("success") != null) {
                    if ("true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        successTopUp = true;
                    }
                }
            }

			// the order is only read from a successful response
			if (successTopUp) {
				// serializeNulls only affects writing JSON, so it does not change how fromJson
				// fills the bean.
				Gson gson = new GsonBuilder().serializeNulls().create();
	            topUpWallet = gson.fromJson(jsonString, TopUpWalletBean.class);
			}

			// topUpWallet is set only on success. Otherwise the event carries null.
			result = successTopUp;
		} catch(IOException io){
			// After this, the task returns false and the event carries a null bean.
			BusProvider.getInstance().post(new NoInternet(true));
			Log.e("SC_FOR", "RestTicketOrderDetails2: "+io.getMessage());
		} catch(JSONException jse){
			Log.e("SC_FOR", "RestTicketOrderDetails3: "+jse.getMessage());
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean successTopUp) {
		// Runs on the main thread once per execution.
		BusProvider.getInstance().post(new TopUpWalletData(successTopUp, topUpWallet));
	}
}
