/*
 * Checks the registration form, posts it to the customer endpoint on a background task and, when
 * the server reports success, opens the verification screen with the entered email. register()
 * builds the request from the form fields and from a customer id taken from the intent or, failing
 * that, from ProfileUtils. RestDataRegisterAsync returns null for success or else an error text,
 * which onPostExecute shows in a snackbar on the form.
 */
package com.ixvorix.stvv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.fragments.ProfileFragment;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Registration form: creates the account on the club's server (crm_create, source APP), then
 * asks for the verification code sent to the email address.
 */
public class RegisterAccountActivity extends Activity {
	@BindView(R.id.llRegister) LinearLayout llRegister;
	@BindView(R.id.etFirstName) EditText firstName;
	@BindView(R.id.etLastName) EditText lastName;
	@BindView(R.id.etEmail) EditText email;
	@BindView(R.id.etPass) EditText pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_account);
		ButterKnife.bind(this);
	}

	@OnClick(R.id.btnRegister)
	public void register() {
		// Collects one line per empty required field; the name fields may be left empty. With both
		// email and password empty the snackbar shows two lines, and trim() drops the last
		// newline.
		String errorMessage = "";
		if (email.getText().length() == 0) {
			errorMessage += getString(R.string.error_profile_email) + "\n";
		}
		if (pass.getText().length() == 0) {
			errorMessage += getString(R.string.password_empty) + "\n";
		}
		if (errorMessage.length() > 0) {
			Snackbar.make(llRegister, errorMessage.trim(), Snackbar.LENGTH_LONG).show();
			return;
		}

		// A customer id handed over by the profile screen links the new account to it.
		String customerId = getIntent().getStringExtra(ProfileFragment.CUSTOMER_ID_KEY);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "crm_create");
		params.put("source", "APP");
		params.put("email", email.getText().toString());
		params.put("password", pass.getText().toString());
		params.put("first_name", firstName.getText().toString());
		params.put("last_name", lastName.getText().toString());
		params.put("app_id", "YOUR_APP_ID");
		params.put("customer_id", customerId != null ? customerId : ProfileUtils.getCustomerId(getApplicationContext()));
		new RestDataRegisterAsync(params).execute();
	}

	/**
	 * Runs the request off the main thread and hands the outcome back to the main thread in
	 * onPostExecute. The params map is kept so the email can be passed on after success.
	 */
	private class RestDataRegisterAsync extends AsyncTask<Void, Void, String> {
		private final HashMap<String, String> params;

		RestDataRegisterAsync(HashMap<String, String> params) {
			this.params = params;
		}

		/**
		 * @return null when the account was created, else the error to show
		 */
		@Override
		protected String doInBackground(Void... nothing) {
			try {
				String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, params, 1, true);
				// A null or blank response, or one that fails to parse, falls through to the
				// generic profile error at the end.
				if (response != null && response.trim().length() > 0) {
					JSONObject json = new JSONObject(response);
					if ("true".equalsIgnoreCase(json.getString("success"))) {
						return null;
					}
					// An unsuccessful answer shows the server's error field when it has one, else
					// the generic profile error.
					return json.optString("error", getString(R.string.profile_error));
				}
			} catch (IOException e) {
				// A network failure also posts NoInternet on the bus for any subscribed screen,
				// besides the generic error shown on this form.
				BusProvider.getInstance().post(new NoInternet(true));
				Log.e("SC_FOR", "RestDataRegisterAsync: " + e.getMessage());
			} catch (JSONException e) {
				Log.e("SC_FOR", "RestDataRegisterAsync: " + e.getMessage());
			}
			return getString(R.string.profile_error);
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				Snackbar.make(llRegister, error, Snackbar.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(RegisterAccountActivity.this, VerifyAccountActivity.class);
			intent.putExtra("email", params.get("email"));
			startActivity(intent);
			// Finishing keeps the back button from returning to the filled-in form.
			finish();
		}
	}
}
