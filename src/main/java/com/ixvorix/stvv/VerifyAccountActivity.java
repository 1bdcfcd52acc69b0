/*
 * Sends the typed code, with the email from the intent, to the auth endpoint and, on success,
 * returns to WelcomeActivity with acc_verified set. verify() builds the request, and
 * RestDataVerifyAsync posts it off the main thread. Every kind of failure becomes false, so
 * onPostExecute shows a single verification error.
 */
package com.ixvorix.stvv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Verifies the account of the "email" extra with the code the club sent to it, then returns to
 * the welcome screen, which says the account is verified.
 */
public class VerifyAccountActivity extends Activity {
	@BindView(R.id.llVerify) LinearLayout llVerify;
	@BindView(R.id.tvVerifyEmail) TextView tvVerifyEmail;
	@BindView(R.id.etCode) EditText code;
	/**
	 * Read once in onCreate and sent with every verify request.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_account);
		ButterKnife.bind(this);
		email = getIntent().getStringExtra("email");
		tvVerifyEmail.setText(getString(R.string.verify_code_sent, email));
	}

	@OnClick(R.id.btnVerify)
	public void verify() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "crm_verify");
		params.put("email", email);
		// Spaces around the typed code are cut off before it is sent.
		params.put("code", code.getText().toString().trim());
		params.put("app_id", "YOUR_APP_ID");
		new RestDataVerifyAsync(params).execute();
	}

	private class RestDataVerifyAsync extends AsyncTask<Void, Void, Boolean> {
		private final HashMap<String, String> params;

		RestDataVerifyAsync(HashMap<String, String> params) {
			this.params = params;
		}

		@Override
		protected Boolean doInBackground(Void... nothing) {
			try {
				String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.AUTH_URL, params, 1);
				// A null response gives false; a missing success field throws JSONException and
				// also ends in false.
				return response != null && "true".equalsIgnoreCase(new JSONObject(response).getString("success"));
			} catch (IOException e) {
				// A network failure also posts NoInternet on the bus for any subscribed screen.
				BusProvider.getInstance().post(new NoInternet(true));
				Log.e("SC_FOR", "RestDataVerifyAsync: " + e.getMessage());
			} catch (JSONException e) {
				Log.e("SC_FOR", "RestDataVerifyAsync: " + e.getMessage());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean verified) {
			if (!verified) {
				Snackbar.make(llVerify, R.string.verify_error, Snackbar.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(VerifyAccountActivity.this, WelcomeActivity.class);
			// With CLEAR_TOP, if a WelcomeActivity is already in the task, every screen above it
			// is finished, so back does not lead into the sign-up flow again.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("acc_verified", true);
			startActivity(intent);
			finish();
		}
	}
}
