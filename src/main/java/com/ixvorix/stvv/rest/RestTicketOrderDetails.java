/*
 * Loads the details of one ticket order by its guid from the tickets service and posts them as
 * TicketData on the event bus. doInBackground sends the guid, an optional season flag and the
 * customer id, and checks the JSON success flag. It then maps the full reply onto TicketBean with
 * a Gson built to serialize nulls. onPostExecute posts the flag together with the bean, which
 * stays null for every false result.
 */
package com.ixvorix.stvv.rest;

import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.TicketData;
import com.ixvorix.stvv.rest.bean.TicketBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestTicketOrderDetails extends AsyncTask<Void, Void, Boolean> {
  private String orderGuid = null;
  private boolean seasonTicket = false;
  /**
   * Filled only after a reply with success "true", so a TicketData carrying false always holds
   * null here.
   */
  private TicketBean ticketBean = null;
  private Context mContext = null;

  public RestTicketOrderDetails(String orderGuid, boolean seasonTicket, Context context) {
    this.orderGuid = orderGuid;
    this.seasonTicket = seasonTicket;
    mContext = context;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      HashMap<String, String> postDataParams = new HashMap<String, String>();
      postDataParams.put("a", "ticket_order_details");
      postDataParams.put("order_guid", orderGuid);
      if (seasonTicket) {
        // Sent only for season ticket orders. For regular orders the key is left out.
        postDataParams.put("season", "Y");
      }
      postDataParams.put("app_id", "YOUR_APP_ID");
      postDataParams.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
      String responseTicket =
          HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.TICKETS_URL, postDataParams, 1);
      if (responseTicket != null && responseTicket.trim().length() > 0) {
        JSONObject json = new JSONObject(responseTicket);
        // Case-insensitive check. A missing success key throws JSONException, which ends in the
        // matching catch.
        if (json.getString("success") != null && "true".equalsIgnoreCase(json.getString("success"))) {
          // The same response text is parsed again, this time into TicketBean, whose fields map to
          // the reply's top-level keys.
          ticketBean = new GsonBuilder().serializeNulls().create().fromJson(responseTicket, TicketBean.class);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } catch (MalformedURLException e) {
      // The numbered log tags tell the four caught failure kinds apart in the log.
      Log.e("SC_FOR", "RestTicketOrderDetails1: " + e.getMessage());
      return false;
    } catch (IOException e) {
      // An IOException also raises NoInternet, separately from the false TicketData that
      // onPostExecute then posts.
      BusProvider.getInstance().post(new NoInternet(true));
      Log.e("SC_FOR", "RestTicketOrderDetails2: " + e.getMessage());
      return false;
    } catch (JSONException e) {
      Log.e("SC_FOR", "RestTicketOrderDetails3: " + e.getMessage());
      return false;
    } catch (ParseException e) {
      Log.e("SC_FOR", "RestTicketOrderDetails4: " + e.getMessage());
      return false;
    }
  }


  @Override
  protected void onPostExecute(Boolean result) {
    BusProvider.getInstance().post(new TicketData(result, ticketBean));
  }
}
