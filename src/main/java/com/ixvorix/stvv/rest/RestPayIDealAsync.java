/*
 * Runs one iDEAL payment request for an order off the main thread and reports the outcome on the
 * event bus. onPreExecute can show a blocking progress dialog. doInBackground posts the order,
 * payment source, season flag and customer id to the given url and turns the JSON reply into true
 * or false plus an error text. onPostExecute closes the dialog and posts both values as
 * IDealPayData. setShowDialog only has an effect if it is called before execute.
 */
package com.ixvorix.stvv.rest;

import android.app.AlertDialog;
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

public class RestPayIDealAsync extends AsyncTask<Void, Void, Boolean> {
  private Context mContext = null;
  private AppCompatActivity mActivity = null;
  private ProgressDialog dialog = null;
  private String url = null;
  private String stripeSource = null;
  private String orderId = null;
  /**
   * Defaults to true, so the progress dialog appears unless setShowDialog(false) is called before
   * the task starts.
   */
  private boolean showDialog = true;
  /**
   * Passed on in IDealPayData. It stays null on success, on a null url and on exceptions.
   */
  private String error = null;
  private boolean seasonTicket = false;

  public RestPayIDealAsync(AppCompatActivity activity, Context context, String orderId,
      String stripeSource, String url, boolean seasonTicket) {
    mActivity = activity;
    mContext = context;
    this.orderId = orderId;
    this.stripeSource = stripeSource;
    this.url = url;
    this.seasonTicket = seasonTicket;
  }

  protected void onPreExecute() {
    if (showDialog) {
      // Built on the activity because a dialog needs a window. It is not cancelable, so the user
      // cannot dismiss it while the payment call runs.
      dialog = new ProgressDialog(mActivity, AlertDialog.THEME_HOLO_LIGHT);
      dialog.setMessage(mContext.getString(R.string.progressMessage));
      dialog.setCancelable(false);
      dialog.show();
    }
  }

  protected Boolean doInBackground(Void... params) {
    if (url == null) {
      return false;
    }
    try {
      HashMap<String, Object> postDataParams = new HashMap<String, Object>();
      postDataParams.put("a", "ideal_payment");

      postDataParams.put("order_id", orderId);
      postDataParams.put("stripeSource", stripeSource);
      // Regular orders leave the season key out rather than sending another value.
      if (seasonTicket) {
        postDataParams.put("season", "Y");
      }
      if (HttpUtilsLinks.TEST) {
        postDataParams.put("test", true);
      } else {
        postDataParams.put("test", false);
      }
      postDataParams.put("app_id", "YOUR_APP_ID");
      postDataParams.put("customer_id",
          String.valueOf(ProfileUtils.getCustomerId(mContext)));

      String response =
          HttpUtils.getHttpsUrlByPostJson(url, postDataParams, true);
      if (response != null && response.trim().length() > 0) {
        JSONObject json = new JSONObject(response);

        String success = null;
        if (json.has("success")) {
          success = json.getString("success");
        }
        // Only a case-insensitive "true" counts as success, so "TRUE" passes but "1" or a missing
        // key take the error branch.
        if (success != null && success.trim().length() > 0
            && "true".equalsIgnoreCase(success)) {
          return true;
        } else {
          // Uses the server's own error text when there is one, otherwise a generic payment error
          // string.
          if (json.has("error") && json.getString("error") != null) {
            this.error = json.getString("error");
          } else {
            this.error = mContext.getString(R.string.ideal_payment_error);
          }
          return false;
        }
      } else {
        this.error = mContext.getString(R.string.no_response);
        return false;
      }
    } catch (MalformedURLException e) {
      Log.e("SC_FOR", "RestPayIDealAsync: " + e.getMessage());
      return false;
    } catch (IOException e) {
      // An IOException is also announced as NoInternet, before the normal false result.
      BusProvider.getInstance().post(new NoInternet(true));
      Log.e("SC_FOR", "RestPayIDealAsync: " + e.getMessage());
      return false;
    } catch (JSONException e) {
      Log.e("SC_FOR", "RestPayIDealAsync: " + e.getMessage());
      return false;
    } catch (Exception e) {
      Log.e("SC_FOR", "RestPayIDealAsync: " + e.getMessage());
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    // dialog is null when showDialog was false, so it is checked before dismissing.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    BusProvider.getInstance().post(new IDealPayData(result, error));
  }

  protected void onProgressUpdate(Void... values) {
  }

  public void setShowDialog(boolean showDialog) {
    this.showDialog = showDialog;
  }
}
