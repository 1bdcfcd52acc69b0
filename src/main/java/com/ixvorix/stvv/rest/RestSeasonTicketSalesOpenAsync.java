/*
 * Asks the tickets service whether season ticket sales are open and posts the answer, with an
 * optional button label, as SeasonTicketSalesOpenData. doInBackground stores buttonText as a side
 * effect, and onPostExecute reads it on the main thread after the background work ends.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.SeasonTicketSalesOpenData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestSeasonTicketSalesOpenAsync extends AsyncTask<Void, Void, Boolean> {
  private Context mContext = null;
  /**
   * Starts empty, so subscribers get "" rather than null when the reply has no button_text or the
   * call fails.
   */
  private String buttonText = "";

  public RestSeasonTicketSalesOpenAsync(Context context) {
    mContext = context;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      HashMap<String, String> postDataParams = new HashMap<String, String>();
      postDataParams.put("a", "season_sales_open");
      postDataParams.put("app_id", "YOUR_APP_ID");
      postDataParams.put("customer_id",
							 String.valueOf(ProfileUtils.getCustomerId(mContext)));
      String response =
							HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.TICKETS_URL, postDataParams, 1);
      if (response != null && response.trim().length() > 0) {
        JSONObject json = new JSONObject(response);
        // getString throws JSONException when success is missing, which is caught and gives false.
        String success = json.getString("success");
        if (success != null && "true".equalsIgnoreCase(success)) {
          String open = json.getString("open");
          // Matched without regard to case: "TRUE" means open and "1" means closed.
          boolean isOpen = open != null && "true".equalsIgnoreCase(open);
          if (json.has("button_text")
              && json.getString("button_text") != null) {
            buttonText = json.getString("button_text");
          }
          return isOpen;
        }
      }
    } catch (IOException e) {
      BusProvider.getInstance().post(new NoInternet(true));
      Log.e("SC_FOR", "RestTicketSalesOpenAsync: " + e.getMessage());
    } catch (JSONException e) {
      Log.e("SC_FOR", "RestTicketSalesOpenAsync: " + e.getMessage());
    }
    // Reached for an empty reply, a success value other than true, or a caught exception. Each of
    // these is reported as closed.
    return false;
  }

  @Override
  protected void onPostExecute(Boolean isOpen) {
    BusProvider.getInstance().post(new SeasonTicketSalesOpenData(isOpen, buttonText));
  }
}
