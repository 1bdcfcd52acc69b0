/*
 * Fetches one CRM customer record by contact id on a background thread, merges its fields into the
 * locally stored profile and writes the profile back. Then, on the UI thread, it starts a
 * device-association request if the response carried a user id. onPreExecute can show a blocking
 * progress dialog, doInBackground does the network call and the database update, and onPostExecute
 * dismisses the dialog and starts the follow-up task. The customerId field is the only state
 * passed from the background step to the UI step, and it stays empty unless the response contained
 * user_id. setShowDialog must be called before execute() to have any effect.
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
import com.ixvorix.stvv.utils.StadiaCacheMain;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestDataCRMCustomerDetailAsync extends AsyncTask<String, Void, String> {

    /**
     * Created only in onPreExecute when showDialog is true and left null otherwise, which is why
     * onPostExecute checks for null before dismissing it.
     */
    private ProgressDialog dialog = null;
    private boolean showDialog = false;
    private Activity mActivity;
    private Context mContext;
    /**
     * Set from the response's user_id in doInBackground and read in onPostExecute; while it keeps
     * its empty default, no device association is attempted.
     */
    private String customerId = "";

    /**
     * Sent to the server as customer_id; it is a different value from customerId, which is read
     * from the response.
     */
    private String contactId;


    public RestDataCRMCustomerDetailAsync(Activity activity, Context context, String contactId) {

        mActivity = activity;
        mContext = context;
        this.contactId = contactId;
    }

    @Override
    protected void onPreExecute() {
        // showDialog is read when the task starts, so calling setShowDialog after execute() does
        // not show a dialog for this run.
        if (showDialog) {
            dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setMessage(mContext.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            // Request parameters for the JSON POST; the action crm_get asks for one customer
            // record.
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("a", "crm_get");
            nameValuePairs.put("app_id", "YOUR_APP_ID");
            nameValuePairs.put("customer_id", contactId);



            String jsonString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, nameValuePairs, 1);
            // A null or whitespace-only body means nothing is parsed and the stored profile is
            // left untouched.
            if (jsonString != null && jsonString.trim().length() > 0) {

                JSONObject json = new JSONObject(jsonString);
                // With org.json, getString throws JSONException when the key is absent, so a
                // response without success goes to the JSONException handler.
                if (json.getString("success") != null) {
                    // A profile update happens only when success is true, in any letter case, and
                    // a customer object is present.
                    if ("true".equalsIgnoreCase(json.getString("success")) && json.has("customer")) {

                        // The customer value is read as a string and parsed again, so it must
                        // itself be valid JSON object text.
                        JSONObject jsonObject = new JSONObject(json.getString("customer"));
                        IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(mContext);
                        // Starts from the stored profile, so any field absent from the response
                        // keeps its current value; only keys present in the customer object are
                        // overwritten.
                        ProfileBean existingBean = dbHelper.getProfile(dbHelper.getReadableDatabase());

                        // user_id becomes the profile id and is also the value later used to
                        // associate the device.
                        if (jsonObject.has("user_id")) {
                            customerId = jsonObject.getString("user_id");
                            existingBean.setId(customerId);
                        }

                        if (jsonObject.has("sro_crm_id")) {
                            existingBean.setSroCrmId(jsonObject.getString("sro_crm_id"));
                        }

                        // Every text field below follows the same pattern. A missing key leaves
                        // the old value, the literal text null in any letter case becomes an empty
                        // string, and any other text is copied as is. For example, first_name
                        // "NULL" stores "".
                        if (jsonObject.has("first_name")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("first_name"))) {
                                existingBean.setName(jsonObject.getString("first_name"));
                            } else {
                                existingBean.setName("");
                            }
                        }

                        if (jsonObject.has("middle_name")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("middle_name"))) {
                                existingBean.setMiddleName(jsonObject.getString("middle_name"));
                            } else {
                                existingBean.setMiddleName("");
                            }
                        }

                        if (jsonObject.has("last_name")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("last_name"))) {
                                existingBean.setLastName(jsonObject.getString("last_name"));
                            } else {
                                existingBean.setLastName("");
                            }
                        }

                        if (jsonObject.has("initials")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("initials"))) {
                                existingBean.setInitials(jsonObject.getString("initials"));
                            } else {
                                existingBean.setInitials("");
                            }
                        }

                        if (jsonObject.has("birthdate")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("birthdate"))) {
                                existingBean.setBirthdate(jsonObject.getString("birthdate"));
                            } else {
                                existingBean.setBirthdate("");
                            }
                        }

                        if (jsonObject.has("phone_prefix")) {
                            // Unlike the other fields, an empty prefix is replaced as well: both
                            // "" and "null" store +31, so the prefix is never saved blank when the
                            // key is present.
                            if (!"null".equalsIgnoreCase(jsonObject.getString("phone_prefix")) && !"".equalsIgnoreCase(jsonObject.getString("phone_prefix"))) {
                                existingBean.setPhonePrefix(jsonObject.getString("phone_prefix"));
                            } else {
                                existingBean.setPhonePrefix("+31");
                            }
                        }

                        if (jsonObject.has("phone_id")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("phone_id"))) {
                                existingBean.setPhoneId(jsonObject.getString("phone_id"));
                            } else {
                                existingBean.setPhoneId("");
                            }
                        }

                        if (jsonObject.has("phone_raw")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("phone_raw"))) {
                                existingBean.setPhone(jsonObject.getString("phone_raw"));
                            } else {
                                existingBean.setPhone("");
                            }
                        }

                        if (jsonObject.has("phone_formatted")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("phone_formatted"))) {
                                existingBean.setPhoneFormatted(jsonObject.getString("phone_formatted"));
                            } else {
                                existingBean.setPhoneFormatted("");
                            }
                        }

                        if (jsonObject.has("phone_number")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("phone_number"))) {
                                existingBean.setPhoneNumber(jsonObject.getString("phone_number"));
                            } else {
                                existingBean.setPhoneNumber("");
                            }
                        }

                        if (jsonObject.has("address_id")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("address_id"))) {
                                existingBean.setAddressId(jsonObject.getString("address_id"));
                            } else {
                                existingBean.setAddressId("");
                            }
                        }

                        if (jsonObject.has("line1")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("line1"))) {
                                existingBean.setLine1(jsonObject.getString("line1"));
                            } else {
                                existingBean.setLine1("");
                            }
                        }

                        if (jsonObject.has("city")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("city"))) {
                                existingBean.setCity(jsonObject.getString("city"));
                            } else {
                                existingBean.setCity("");
                            }
                        }

                        if (jsonObject.has("zip")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("zip"))) {
                                existingBean.setZip(jsonObject.getString("zip"));
                            } else {
                                existingBean.setZip("");
                            }
                        }

                        if (jsonObject.has("country")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("country"))) {
                                existingBean.setCountry(jsonObject.getString("country"));
                            } else {
                                existingBean.setCountry("");
                            }
                        }

                        if (jsonObject.has("gender")) {
                            if (!"null".equalsIgnoreCase(jsonObject.getString("gender"))) {
                                existingBean.setGender(jsonObject.getString("gender"));
                            } else {
                                existingBean.setGender("");
                            }
                        }

                        // email is copied without the "null" text check, so whatever string the
                        // server sends is stored as is.
                        if (jsonObject.has("email")) {
                            existingBean.setEmail(jsonObject.getString("email"));
                        }

                        // All merged fields are written in a single update; an exception thrown
                        // before this line leaves the database unchanged.
                        dbHelper.updateProfile(dbHelper.getWritableDatabase(), existingBean);
                        dbHelper.close();
                    }
                }
            }

        } catch (MalformedURLException mue) {
            // Every failure is logged under the same tag and swallowed; the task still returns
            // Executed, so the result does not show whether the update happened.
            Log.e("SC_FOR", "RestDataCRMCustomerDetailAsync: " + mue.getMessage());
        } catch (IOException ioe) {
            Log.e("SC_FOR", "RestDataCRMCustomerDetailAsync: " + ioe.getMessage());
        } catch (ParseException pe) {
            Log.e("SC_FOR", "RestDataCRMCustomerDetailAsync: " + pe.getMessage());
        } catch (JSONException je) {
            Log.e("SC_FOR", "RestDataCRMCustomerDetailAsync: " + je.getMessage());
        } catch (Exception e) {
            Log.e("SC_FOR", "RestDataCRMCustomerDetailAsync: " + e.getMessage());
        }

        return "Executed";

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismisses only if a dialog was created and is still showing.
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }

        // customerId is non-empty only when doInBackground parsed a user_id, so the association
        // runs only after a fetch that returned one.
        if (customerId != null && !"".equals(customerId)) {
            String deviceId = StadiaCacheMain.getDeviceId(mContext);

            if (deviceId != null && !"".equals(deviceId)) {
                // The follow-up task runs without a dialog, and its outcome is not observed here.
                RestDataAssociateDeviceAsync rCaller = new RestDataAssociateDeviceAsync(mActivity, mContext, customerId, deviceId);
                rCaller.setShowDialog(false);
                rCaller.execute("");
            }
        }

    }

    /**
     * Must be called before execute(), because onPreExecute reads the flag once.
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
