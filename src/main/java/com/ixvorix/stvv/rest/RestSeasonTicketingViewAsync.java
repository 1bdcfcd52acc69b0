/*
 * Fetches the season ticketing web view data for one sro_id from the CRM service and posts it as
 * SeasonTicketingWebViewData. doInBackground first checks the JSON success flag, then maps the
 * same response text onto SeasonTicketingWebViewBean with Gson. onPostExecute posts the flag with
 * the bean, which stays null on every failure path.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.SeasonTicketingWebViewData;
import com.ixvorix.stvv.rest.bean.SeasonTicketingWebViewBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestSeasonTicketingViewAsync extends AsyncTask<Void, Void, Boolean> {

  /**
   * Assigned only when success is true, so a subscriber that receives false gets null here.
   */
  private SeasonTicketingWebViewBean seasonTicketingWebViewBean = null;
  private Context mContext;
  private String sroid;

  public RestSeasonTicketingViewAsync(String sroid, Context context) {
    mContext = context;
    this.sroid = sroid;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      HashMap<String, String> postDataParams = new HashMap<String, String>();
      postDataParams.put("app_id", "YOUR_APP_ID");
      postDataParams.put("a", "get_season_webviews");
      postDataParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
      postDataParams.put("sro_id", sroid);
      String responseTicket =
          HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CRM_URL, postDataParams, 1);
      if (responseTicket != null && responseTicket.trim().length() > 0) {
        JSONObject json = new JSONObject(responseTicket);
        // A missing success key makes getString throw JSONException, which is handled below as
        // false.
        if (json.getString("success") != null && "true".equalsIgnoreCase(json.getString("success"))) {
          // The whole response is parsed a second time into the bean, so the bean's fields map to
          // the reply's top-level keys.
          seasonTicketingWebViewBean = new Gson().fromJson(responseTicket, SeasonTicketingWebViewBean.class);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } catch (IOException e) {
      // A network failure also raises NoInternet, so the UI can show connectivity state apart from
      // this result.
      BusProvider.getInstance().post(new NoInternet(true));
      Log.e("SC_FOR", "RestTicketSalesOpenAsync: " + e.getMessage());
      return false;
    } catch (JSONException e) {
      Log.e("SC_FOR", "RestTicketSalesOpenAsync: " + e.getMessage());
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    BusProvider.getInstance().post(new SeasonTicketingWebViewData(result, seasonTicketingWebViewBean));
  }
}
