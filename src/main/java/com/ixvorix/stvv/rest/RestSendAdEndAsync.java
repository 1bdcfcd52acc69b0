/*
 * Sends an "end" event for an advert to the ad statistics endpoint once it has finished.
 * doInBackground posts the ad id, platform and customer id. The success flag is read, but nothing
 * depends on it, and onPostExecute ignores the result, so the request is not awaited. Failures are
 * only written to the log and are not reported on the bus.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.rest.bean.AdvertScreenBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestSendAdEndAsync extends AsyncTask<String, Void, String> {
  private Context mContext = null;
  /**
   * Provides the ad id. A null value makes doInBackground return early without any network call.
   */
  private AdvertScreenBean ad = null;

  /**
   * The activity parameter is ignored. The context is kept for looking up the customer id.
   */
  public RestSendAdEndAsync(Activity activity, Context context,
      AdvertScreenBean advertScreenBean) {
    mContext = context;
    ad = advertScreenBean;
  }

  @Override
  protected void onPreExecute() {

  }

  @Override
  protected String doInBackground(String... params) {
    // Either the endpoint or the ad being missing stops the task here. Nothing reads the returned
    // text.
    if (HttpUtilsLinks.AD_STATS_URL == null || this.ad == null) {
      return "Invalid Url";
    }

    try {
      HashMap<String, String> postDataParams = new HashMap<String, String>();
      postDataParams.put("a", "event");
      postDataParams.put("os", "android");
      postDataParams.put("ad_id", ad.getAd_id());
      // Only this event name differs from the show and close tasks' requests.
      postDataParams.put("ad_event", "end");
      postDataParams.put("app_id", "YOUR_APP_ID");
      postDataParams.put("customer_id",
          String.valueOf(ProfileUtils.getCustomerId(mContext)));

      String response =
          HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.AD_STATS_URL,
              postDataParams, 1);
      if (response != null && response.trim().length() > 0) {
        JSONObject json = new JSONObject(response);

        String success = json.getString("success");
        if (success != null && success.trim().length() > 0
            && "true".equalsIgnoreCase(success)) {
        }
      }
    } catch (MalformedURLException e) {
      Log.e("SC_FOR", "RestSendAdDisplayAsync: " + e.getMessage());
    } catch (IOException e) {
      Log.e("SC_FOR", "RestSendAdDisplayAsync: " + e.getMessage());
    } catch (ParseException e) {
      Log.e("SC_FOR", "RestSendAdDisplayAsync: " + e.getMessage());
    } catch (JSONException e) {
      Log.e("SC_FOR", "RestSendAdDisplayAsync: " + e.getMessage());
    }
    // Any path past the guard returns this same text, so success and failure look the same to the
    // caller.
    return "Executed";
  }

  @Override
  protected void onPostExecute(String result) {
  }

  @Override
  protected void onProgressUpdate(Void... values) {

  }
}
