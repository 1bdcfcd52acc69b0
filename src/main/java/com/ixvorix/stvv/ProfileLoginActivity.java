/*
 * Runs a sign-in screen: it checks the typed email and password, posts them to the CRM endpoint on
 * a background task, and receives the outcome back as a CustomerLogin event on the shared bus.
 * onProfileSaved then takes one of three paths. It updates the stored profile when the activity
 * was opened with a customer id, stores a new local profile when the server returned a customer
 * id, or otherwise creates an account through a second background task. Each success path writes
 * the profile to the local database, resets the user cache (keeping the cart when goToCart is
 * set), posts ProfileUpdate and opens the home screen. The bus is registered only while the
 * activity is resumed, so the login reply is handled only if it arrives then.
 */
package com.ixvorix.stvv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CustomerLogin;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.ProfileUpdate;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.fragments.ProfileFragment;
import com.ixvorix.stvv.rest.RestDataCreateRUserControllerAsync;
import com.ixvorix.stvv.rest.bean.CRMCustomer;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.PhoneUtils;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;
import com.ixvorix.stvv.utils.WiFiUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ProfileLoginActivity extends Activity {

	/**
	 * Intent extra key read in onCreate as an int; a value of 1 sets goToBinkenkaart.
	 */
	public static String GOTO_KEY = "goto";
	/**
	 * Stays null unless the caller passed CUSTOMER_ID_KEY. When set, login sends "associate"
	 * instead of "login", a successful login updates the existing profile rather than creating
	 * one, and back navigation goes to home instead of the welcome screen.
	 */
	private String customerId = null;

	/**
	 * Filled by ButterKnife.bind in onCreate; later code still null-checks email and pass before
	 * reading them.
	 */
	@BindView(R.id.etEmail) EditText email;
	@BindView(R.id.etPass) EditText pass;
	@BindView(R.id.tvProfileConfirm) TextView tvProfileConfirm;
	@BindView(R.id.btnDoLogin) Button btnLogin;
	@BindView(R.id.tvNewAccount) TextView tvNewAccount;
	@BindView(R.id.llLogin) LinearLayout llLogin;

	/**
	 * goToCart picks resetUserCacheWOCart over resetUserCache after a successful login or save;
	 * only setGoToCart changes it.
	 */
	private boolean goToCart = false, goToBinkenkaart = false;
	private Unbinder unbinder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StadiaCacheMain.checkAndSetLanguage(this);
		setContentView(R.layout.activity_profile_login);
		ButterKnife.bind(this);

		// setStatusBarColor exists only from API 21, hence the version gate; any failure is
		// swallowed and the default status bar stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Window window = this.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
			}catch (Exception e){}
		}

		// The login button is wired by hand here, while tvNewAccount uses the @OnClick binding on
		// newAccount.
		if (btnLogin != null){
			btnLogin.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					checkAndLoginCustomer();
				}
			});
		}

		try{
			// getStringExtra yields null when the extra is absent, which leaves the plain login
			// mode in place.
			customerId = getIntent().getStringExtra(ProfileFragment.CUSTOMER_ID_KEY);
		}catch(Exception e){
			Log.e("SC_FOR", "ProfileLoginActivity: Error:"+e.getMessage());
		}

		try{
			// The default of 0 covers a missing extra, so only an explicit 1 changes the flag.
			int param = getIntent().getIntExtra(GOTO_KEY, 0);
			if (param == 1){
				goToBinkenkaart = true;
			}
		}catch(Exception e){
			Log.e("SC_FOR", "ProfileLoginActivity: Error:"+e.getMessage());
		}

		// The stored profile, if any, prefills the email field and decides whether the
		// confirmation notice shows (visible while the profile is not activated).
		IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(getApplicationContext());
		ProfileBean profileBean = db.getProfile(db.getReadableDatabase());
		db.close();

		if (profileBean != null){
			if (email != null) {
				email.setText(profileBean.getEmail());
			}

			if (profileBean.isActivated()){
				tvProfileConfirm.setVisibility(View.GONE);
			}else{
				tvProfileConfirm.setVisibility(View.VISIBLE);
			}
		}

		// Being offline only produces a warning; the form stays usable and the request will fail
		// later in the background task.
		boolean isOnline = WiFiUtils.isOnline(getApplicationContext(), false);
		if (!isOnline){
			try {
				// Snackbar needs llLogin as its anchor; if making it throws, a Toast shows the
				// same text. The same fallback pattern recurs for every message below.
				Snackbar.make(llLogin, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
			}catch (Exception e){
				Toast.makeText(this, getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick(R.id.tvNewAccount)
	public void newAccount(){
		// Passes customerId on so account creation keeps the associate context, then finishes so
		// back does not return to this login screen.
		Intent intent = new Intent(this, ProfileCreateActivity.class);
		intent.putExtra(ProfileFragment.CUSTOMER_ID_KEY, customerId);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Otto delivers CustomerLogin to onProfileSaved only while registered, so a reply posted
		// after onPause is not handled here.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With a customer id, back leads to home at fragment position 11, the same target as
		// goToHome; otherwise the welcome screen comes up with CLEAR_TOP so older copies above it
		// are removed.
		if (customerId != null){
			Intent intent = new Intent(this, StadiaHome.class);
			intent.putExtra(StadiaHome.FRAGMENT_POSITION_PARAM, 11);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds one message from every empty field, or starts the login task when both are filled. It
	 * always returns false; the real outcome arrives later through onProfileSaved.
	 */
	private boolean checkAndLoginCustomer(){
		String err = "", email = "";
		String pass = "";
		if (this.email != null){
			email = this.email.getText().toString();
		}
		if (this.pass != null){
			pass = this.pass.getText().toString();
		}

		if (email.length() == 0){
			err += getString(R.string.error_profile_email)+"\n";
		}

		if (pass.length() == 0){
			err += getString(R.string.password_empty)+"\n";
		}

		// err starts as "" and only grows, so the trim length check is what separates error from
		// no error.
		if (err != null && err.trim().length() > 0) {
			try {
				// Each error ends in "\n", and the substring drops the last one. For example, with
				// both fields empty, "E\nP\n" becomes "E\nP" across two lines.
				Snackbar.make(llLogin, err.substring(0, err.length() - 1), Snackbar.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this, err.substring(0, err.length() - 1), Toast.LENGTH_LONG).show();
			}
		}else{
			// Hides the keyboard before the progress dialog appears, so it does not cover the
			// dialog.
			hideKeyboard();
			try {
				HashMap<String, String> params = new HashMap<String, String>();

				// The action key "a" tells the server whether to link the login to an existing
				// customer_id or to plainly log in.
				if (customerId != null){
					params.put("a", "associate");
					params.put("customer_id", String.valueOf(customerId));
				}else{
					params.put("a", "login");
				}

				params.put("username", email);
				params.put("password", pass);

				RestDataLoginUserAsync restData = new RestDataLoginUserAsync(getApplicationContext(), this, params);
				restData.setShowDialog(true);
				// The string argument is ignored by doInBackground; the result comes back as a
				// CustomerLogin bus event.
				restData.execute("");
			} catch (Exception e) {
				Log.d("SC_FOR", "ProfileLoginActivity.checkAndSaveProfile:Error: " + e.getMessage());

				try {
					Snackbar.make(llLogin, R.string.login_error, Snackbar.LENGTH_LONG).show();
				} catch (Exception err1) {
					Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show();
				}
			}
		}

		return false;
	}

	/**
	 * Creates a server account from the CRM contact when login succeeded but no customer id is
	 * known. The request runs asynchronously, and its task stores the profile and moves on.
	 */
	private boolean checkAndSaveProfile(CRMCustomer contact){
		String email = "";
		// A random UUID string serves as the account password, not the password the user typed.
		String pass = UUID.randomUUID().toString();

		if (pass.length() > 100){
			pass = pass.substring(0,100);
		}

		//try to get the MAC address
		String macAddress = WiFiUtils.getMacAddress(getApplicationContext());

		//get android version
		String androidVersion = PhoneUtils.getAndroidVersion();

		//get phone model
		String deviceName = PhoneUtils.getDeviceName();

		try {
			String profileName = "", lastName = "";
			// Blank or null names and email from the contact become "", so the request never
			// carries null for them.
			if (contact.getFirstName() != null && !"".equals(contact.getFirstName())){
				profileName = contact.getFirstName();
			}
			if (contact.getLastName() != null && !"".equals(contact.getLastName())){
				lastName = contact.getLastName();
			}
			if (contact.getEmailAddress() != null && !"".equals(contact.getEmailAddress())){
				email = contact.getEmailAddress();
			}

			// Social ids and phone are sent empty; crm_id and crm_card fall back to "" when the
			// contact lacks them. A null contact throws here, which the catch turns into
			// profile_error.
			HashMap<String, String> params = new HashMap<>();
			params.put("a", "create");
			params.put("phone", "");
			params.put("email", email != null ? email:"");
			params.put("pass", pass);
			params.put("mac", macAddress);
			params.put("name", profileName);
			params.put("lname", lastName);
			params.put("phone_os", androidVersion);
			params.put("phone_type", deviceName);
			params.put("fb_id", "");
			params.put("gp_id", "");
			params.put("tw_id", "");
			params.put("li_id", "");
			params.put("crm_id", contact.getContactID() != null ? contact.getContactID():"");
			params.put("crm_card", contact.getCardNumber() != null ? contact.getCardNumber():"");
			RestDataCreateUserLoginAsync restData = new RestDataCreateUserLoginAsync(getApplicationContext(), this, params);
			restData.setShowDialog(true);
			restData.execute("");

		} catch (Exception e) {
			Log.d("SC_FOR", "WelcomeActivity.checkAndSaveProfile:Error: "+e.getMessage());
			try{
				Snackbar.make(llLogin, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			}catch (Exception err1){
				Toast.makeText(this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}

		return false;
	}

	/**
	 * Stores a profile locally under the customer id the CRM returned, without another network
	 * call. It then resets the cache, posts ProfileUpdate(true, false) and goes home.
	 */
	private boolean saveProfile(CRMCustomer contact, String customerId){
		String email = "";
		String pass = UUID.randomUUID().toString();

		if (pass.length() > 100){
			pass = pass.substring(0,100);
		}

		//try to get the MAC address
		String macAddress = WiFiUtils.getMacAddress(getApplicationContext());

		//get android version
		String androidVersion = PhoneUtils.getAndroidVersion();

		//get phone model
		String deviceName = PhoneUtils.getDeviceName();

		try {
			String profileName = "", lastName = "";
			if (contact.getFirstName() != null && !"".equals(contact.getFirstName())){
				profileName = contact.getFirstName();
			}
			if (contact.getLastName() != null && !"".equals(contact.getLastName())){
				lastName = contact.getLastName();
			}
			if (contact.getEmailAddress() != null && !"".equals(contact.getEmailAddress())){
				email = contact.getEmailAddress();
			}

			ProfileBean profile = new ProfileBean();
			profile.setId(customerId);
			profile.setPhone("");
			profile.setEmail(email);
			profile.setPassword(pass);
			profile.setRadiusUsername("");
			profile.setMacAddress(macAddress);
			profile.setName(profileName);
			profile.setLastName(lastName);
			profile.setPhoneOs(androidVersion);
			profile.setPhoneType(deviceName);
			profile.setFbId("");
			profile.setGpId("");
			profile.setTwId("");
			profile.setLiId("");
			// The profile is marked activated at once, which hides the confirmation notice the
			// next time this screen reads it.
			profile.setActivated(true);
			profile.setCrmId(contact.getContactID());
			profile.setCrmCardNumber(contact.getCardNumber());

			IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(getApplicationContext());
			// addProfile runs on the UI thread; the database is opened and closed within this
			// call.
			db.addProfile(db.getWritableDatabase(), profile);
			db.close();

			if (goToCart){
				StadiaCacheMain.resetUserCacheWOCart();
			}else{
				StadiaCacheMain.resetUserCache();
			}
			BusProvider.getInstance().post(new ProfileUpdate(true, false));
			goToHome();
		} catch (Exception e) {
			Log.d("SC_FOR", "WelcomeActivity.checkAndSaveProfile:Error: "+e.getMessage());
			try{
				Snackbar.make(llLogin, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			}catch (Exception err1){
				Toast.makeText(this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}

		return false;
	}

	/**
	 * Overwrites the stored profile with CRM data for an existing customer, keeping its stored
	 * password and social ids. It posts ProfileUpdate(false, true), which differs from the flags
	 * used on creation.
	 */
	private boolean updateProfile(CRMCustomer contact, String customerId){
		String email = "";

		IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(getApplicationContext());
		// If no profile is stored and this read returns null, the first setter throws. The catch
		// then closes the database and shows profile_error.
		ProfileBean profile = db.getProfile(db.getReadableDatabase());

		//try to get the MAC address
		String macAddress = WiFiUtils.getMacAddress(getApplicationContext());

		//get android version
		String androidVersion = PhoneUtils.getAndroidVersion();

		//get phone model
		String deviceName = PhoneUtils.getDeviceName();

		try {
			String profileName = "", lastName = "";
			if (contact.getFirstName() != null && !"".equals(contact.getFirstName())){
				profileName = contact.getFirstName();
			}
			if (contact.getLastName() != null && !"".equals(contact.getLastName())){
				lastName = contact.getLastName();
			}
			if (contact.getEmailAddress() != null && !"".equals(contact.getEmailAddress())){
				email = contact.getEmailAddress();
			}

			profile.setId(customerId);
			profile.setPhone("");
			profile.setEmail(email);
			profile.setMacAddress(macAddress);
			profile.setName(profileName);
			profile.setLastName(lastName);
			profile.setPhoneOs(androidVersion);
			profile.setPhoneType(deviceName);
			profile.setActivated(true);
			profile.setCrmId(contact.getContactID());
			profile.setCrmCardNumber(contact.getCardNumber());

			db.updateProfile(db.getWritableDatabase(), profile);
			db.close();

			if (goToCart){
				StadiaCacheMain.resetUserCacheWOCart();
			}else{
				StadiaCacheMain.resetUserCache();
			}
			BusProvider.getInstance().post(new ProfileUpdate(false, true));
			goToHome();
		} catch (Exception e) {
			// The database opened above is closed on the failure path too, since the success path
			// closes it only after the update.
			db.close();
			Log.d("SC_FOR", "WelcomeActivity.updateProfile:Error: "+e.getMessage());
			try{
				Snackbar.make(llLogin, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			}catch (Exception err1){
				Toast.makeText(this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}

		return false;
	}

	/**
	 * Background task that creates the account at CUSTOMER_URL. When the reply carries a
	 * customer_id, it builds and stores a ProfileBean from the sent parameters. onPostExecute then
	 * may start the controller sync, announces the profile and goes home, or shows the server
	 * error.
	 */
	public class RestDataCreateUserLoginAsync extends AsyncTask<String, Void, Boolean> {

		private Activity mActivity;
		private ProgressDialog dialog = null;
		private Context mContext;
		private boolean showDialog = false;
		private HashMap<String, String> params;
		private String error = null;
		private ProfileBean profile = null;

		public RestDataCreateUserLoginAsync(Context context, Activity activity, HashMap<String, String> param) {
			mActivity = activity;
			mContext = context;
			params = param;
		}

		@Override
		protected Boolean doInBackground(String... method) {
			if (HttpUtilsLinks.CUSTOMER_URL != null) {
				try{
					params.put("app_id", "YOUR_APP_ID");
					// Adds the current customer id from ProfileUtils, which the create parameters
					// do not include on their own.
					params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
					String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CUSTOMER_URL, params, 1);

					// An empty or null reply leaves error null and returns false, so onPostExecute
					// shows the generic profile_error.
					if (response != null && response.trim().length() > 0) {
						JSONObject json = new JSONObject(response);

						// A reply without customer_id takes the error branch with the server's text.
						String id = json.optString("customer_id", null);
						if (id != null) {
							profile = new ProfileBean();
							profile.setId(id);
							profile.setPhone(params.get("phone"));
							profile.setEmail(params.get("email"));
							profile.setPassword(params.get("pass"));
							profile.setRadiusUsername("");
							profile.setMacAddress(params.get("mac"));
							profile.setName(params.get("name"));
							profile.setLastName(params.get("lname"));
							profile.setPhoneOs(params.get("phone_os"));
							profile.setPhoneType(params.get("phone_type"));
							// No "carrier" key is put by checkAndSaveProfile, so this reads null
							// from the map.
							profile.setCarrier(params.get("carrier"));
							profile.setFbId(params.get("fb_id"));
							profile.setGpId(params.get("gp_id"));
							profile.setTwId(params.get("tw_id"));
							profile.setLiId(params.get("li_id"));
							profile.setActivated(true);
							profile.setCrmId(params.get("crm_id"));
							profile.setCrmCardNumber(params.get("crm_card"));

							// On Android, optString returns the text "null" for a JSON null and ""
							// for a missing key, so this test keeps those from being stored as the id.
							if (json.optString("stripe_customer_id").trim().length() > 0 && !"null".equalsIgnoreCase(json.optString("stripe_customer_id"))){
								profile.setStripeCustomerId(json.optString("stripe_customer_id"));
							}

							// The database write happens on the background thread, before
							// onPostExecute navigates away.
							IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(getApplicationContext());
							db.addProfile(db.getWritableDatabase(), profile);
							db.close();

							if (goToCart){
								StadiaCacheMain.resetUserCacheWOCart();
							}else{
								StadiaCacheMain.resetUserCache();
							}
							return true;
						}else{
							// getString throws JSONException when "error" is absent; that is
							// caught below, error stays null and the generic message appears.
							if (json.getString("error") != null){
								error = json.getString("error");
							}
						}
					}
				} catch (MalformedURLException e) {
					Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (IOException e) {
					// An IOException is read as lost connectivity and announced with NoInternet on
					// the bus.
					BusProvider.getInstance().post(new NoInternet(true));
					Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (ParseException e) {
					Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (JSONException e) {
					Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (Exception e){
					Log.e("SC_FOR", "RestDataCreateRUserControllerAsync: " + e.getMessage());
				}
			}

			return false;
		}

		protected void onProgressUpdate(Void... nothing) {
		}

		protected void onPreExecute() {
			if (showDialog) {
				dialog =  new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
				dialog.setMessage(mContext.getString(R.string.saving_profile));
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		/**
		 * The dismiss call is wrapped because the dialog's window may already be gone when the
		 * task finishes.
		 */
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				try{
					dialog.dismiss();
				}catch (Exception e){}
			}

			if (result) {
				// The follow-up controller task runs only when StadiaSettings.hasWiFi is set. It
				// uses THREAD_POOL_EXECUTOR so it does not wait behind other AsyncTasks on the
				// serial executor.
				if (profile != null && StadiaSettings.hasWiFi){
					RestDataCreateRUserControllerAsync restData = new RestDataCreateRUserControllerAsync(mActivity, getApplicationContext(), profile);
					restData.setShowDialog(false);
					restData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

				BusProvider.getInstance().post(new ProfileUpdate(true, false));
				goToHome();
			}else{
				showError(error);
			}
		}

		public void setShowDialog(boolean showDialog) {
			this.showDialog = showDialog;
		}
	}

	/**
	 * Background task that posts the login parameters to CRM_URL and turns the reply into a
	 * CustomerLogin event. The event carries the success flag, the server error, the parsed
	 * contact and any customer_id.
	 */
	public class RestDataLoginUserAsync extends AsyncTask<String, Void, Boolean> {

		private Activity mActivity;
		private ProgressDialog dialog = null;
		private Context mContext;
		private boolean showDialog = false;
		private HashMap<String, String> params;
		private String error = null;
		private CRMCustomer contact = null;
		private String customerOldId = null;

		public RestDataLoginUserAsync(Context context, Activity activity, HashMap<String, String> param) {
			mActivity = activity;
			mContext = context;
			params = param;
		}

		@Override
		protected Boolean doInBackground(String... method) {
			if (HttpUtilsLinks.CRM_URL != null) {
				try{
					params.put("app_id", "YOUR_APP_ID");
					String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.CRM_URL, params, 1, true);

					if (response != null && response.trim().length() > 0) {
						JSONObject json = new JSONObject(response);

						if (json.has("customer_id")){
							// customer_id is captured before the success check, so it travels with
							// both success and failure events.
							customerOldId = json.getString("customer_id");
						}

						Gson gson = new Gson();

						// success is read as text and compared case-insensitively, so both a JSON
						// true and the string "TRUE" count.
						if (json.has("success") && json.getString("success") != null && "true".equalsIgnoreCase(json.getString("success"))) {
							// On Android, getString also returns a nested object as JSON text,
							// which Gson then maps into CRMCustomer. A missing "contact" key
							// throws and ends up as failure.
							if (json.getString("contact") != null){
								contact = gson.fromJson(json.getString("contact"), CRMCustomer.class);
							}

							// The cache is reset here on the background thread before the event is
							// posted, so the handlers see a fresh cache.
							if (goToCart){
								StadiaCacheMain.resetUserCacheWOCart();
							}else{
								StadiaCacheMain.resetUserCache();
							}
							return true;
						}else{
							if (json.has("error") && json.getString("error") != null){
								error = json.getString("error");
							}
						}
					}
				} catch (MalformedURLException e) {
					Log.e("SC_FOR", "RestDataLoginUserAsync: " + e.getMessage());
				} catch (IOException e) {
					BusProvider.getInstance().post(new NoInternet(true));
					Log.e("SC_FOR", "RestDataLoginUserAsync: " + e.getMessage());
				} catch (ParseException e) {
					Log.e("SC_FOR", "RestDataLoginUserAsync: " + e.getMessage());
				} catch (JSONException e) {
					Log.e("SC_FOR", "RestDataLoginUserAsync: " + e.getMessage());
				} catch (Exception e){
					Log.e("SC_FOR", "RestDataLoginUserAsync: " + e.getMessage());
				}
			}

			return false;
		}

		protected void onProgressUpdate(Void... nothing) {
		}

		protected void onPreExecute() {
			if (showDialog) {
				dialog =  new ProgressDialog(mActivity);
				dialog.setMessage(mContext.getString(R.string.loging_in));
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result) {
				// The event is posted on the UI thread, where Otto calls onProfileSaved
				// synchronously if the activity is registered.
				BusProvider.getInstance().post(new CustomerLogin(true, null, contact, customerOldId));
			}else{
				BusProvider.getInstance().post(new CustomerLogin(false, error, contact, customerOldId));
			}
		}

		public void setShowDialog(boolean showDialog) {
			this.showDialog = showDialog;
		}
	}

	/**
	 * A null message falls back to the profile_error string.
	 */
	public void showError(String message) {
		if (message != null) {
			try {
				Snackbar.make(llLogin, message, Snackbar.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			try {
				Snackbar.make(llLogin, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard can only be hidden through a focused view's window token; with no focus
		// there is nothing to hide.
		View v = getCurrentFocus();

		if (v == null) {
			return;
		}else{
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void goToHome(){
		Intent intent = new Intent(this, StadiaHome.class);
		// Position 11 selects which fragment StadiaHome shows. Finishing removes this screen from
		// the back stack.
		intent.putExtra(StadiaHome.FRAGMENT_POSITION_PARAM, 11);
		startActivity(intent);
		finish();
	}

	/**
	 * Sole way to set goToCart, which decides whether the cart survives the cache reset.
	 */
	public void setGoToCart(boolean goToCart) {
		this.goToCart = goToCart;
	}

	@Subscribe
	public void onProfileSaved(CustomerLogin customerLogin){
		// On success, a known customerId leads to an update. Otherwise a customer id from the
		// server is saved locally, and without one a new account is created. For example, with
		// customerId null and a reply of customer_id 42, saveProfile stores the contact under
		// "42".
		if (customerLogin.isLogedIn()){
			if (customerId != null){
				updateProfile(customerLogin.getContact(), customerId);
			}else{
				if (customerLogin.getCustomerId() != null){
					saveProfile(customerLogin.getContact(), customerLogin.getCustomerId());
				}else{
					checkAndSaveProfile(customerLogin.getContact());
				}
			}
		}else{
			String err = getString(R.string.login_error);

			// The server error replaces the default login_error only when it is non-null and
			// non-empty.
			if (customerLogin.getError() != null && !"".equals(customerLogin.getError())){
				err = customerLogin.getError();
			}

			try{
				Snackbar.make(llLogin, err, Snackbar.LENGTH_LONG).show();
			}catch (Exception err1){
				Toast.makeText(this, err, Toast.LENGTH_LONG).show();
			}
		}
	}
}
