/*
 * Registers a user with the radius-user endpoint and stores the username the server returns.
 * Credentials come from the supplied profile. When the profile is null, the device MAC address and
 * a random UUID password are used and all other fields are left empty. If a usable username comes
 * back, it is saved to the database and, when the device has internet, WiFiUtils logout and scan
 * are run. An optional progress dialog covers the whole request, and setShowDialog must be called
 * before execute().
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.WiFiUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataCreateRUserControllerAsync extends AsyncTask<String, Void, String> {

    private ProgressDialog dialog = null;
    private boolean showDialog = false;
    private Activity mActivity;
    private Context mContext;
    private ProfileBean profile;

    public RestDataCreateRUserControllerAsync(Activity activity, Context context, ProfileBean profileBean) {

        mActivity = activity;
        mContext = context;
        profile = profileBean;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(mContext.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        // When the endpoint URL is null, no request is made and the task returns Invalid Url
        // instead of Executed.
        if (HttpUtilsLinks.SAVE_RADIUS_USER_URL != null) {

            try {

                // Defaults for the null-profile case; when a profile is given, each of these is
                // replaced by the matching getter's result.
                String phone = "", email = "", name = "", lname = "", mac = "", password = "";

                if (profile != null) {
                    phone = profile.getPhone();
                    email = profile.getEmail();
                    name = profile.getName();
                    lname = profile.getLastName();
                    mac = profile.getMacAddress();
                    password = profile.getPassword();
                } else {
                    // Without a profile, the device's MAC address identifies the user and a fresh
                    // random password is generated on each run.
                    mac = WiFiUtils.getMacAddress(mContext);

                    password = UUID.randomUUID().toString();

                    // Caps the password at 100 characters before it is sent.
                    if (password.length() > 100) {
                        password = password.substring(0, 100);
                    }
                }

                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("a", "create");
                nameValuePairs.put("phone", phone);
                nameValuePairs.put("email", email);
                nameValuePairs.put("pass", password);
                nameValuePairs.put("mac", mac);
                nameValuePairs.put("name", name);
                nameValuePairs.put("lname", lname);
                nameValuePairs.put("app_id", "YOUR_APP_ID");
                nameValuePairs.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));


                String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.SAVE_RADIUS_USER_URL, nameValuePairs, 1);
                if (jsonString != null && jsonString.trim().length() > 0) {

                    JSONObject json = new JSONObject(jsonString);

                    // The literal is compared against the value, so a null success value cannot
                    // throw here, though a missing key still raises JSONException.
                    if ("true".equalsIgnoreCase(json.getString("success"))) {

                        String ruser = json.getString("ruser");
                        // A null, blank or literal "null" username is rejected, so the stored
                        // radius username is replaced only by a real value.
                        if (ruser != null && ruser.trim().length() > 0 && !"null".equalsIgnoreCase(ruser)) {

                            IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(mContext);
                            dbHelper.updateRadiusUsername(dbHelper.getWritableDatabase(), ruser);
                            dbHelper.close();

                            // Logout and scan run only after the new username has been saved, and
                            // only while an internet connection is reported.
                            if (WiFiUtils.isConnectedWithInternet(mContext)) {
                                WiFiUtils.doLogout(mContext);
                                WiFiUtils.doScan(mContext);
                            }
                        }
                    }
                }

            } catch (MalformedURLException mue) {
                Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + mue.getMessage());
            } catch (IOException ioe) {
                Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + ioe.getMessage());
            } catch (ParseException pe) {
                Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + pe.getMessage());
            } catch (JSONException je) {
                Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + je.getMessage());
            } catch (Exception e) {
                Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + e.getMessage());
            }

            // Returned whether or not the request succeeded; failures are only logged.
            return "Executed";
        }

        return "Invalid Url";

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
