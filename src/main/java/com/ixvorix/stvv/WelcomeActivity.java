/*
 * Runs the sign-in screen, where a user can log in with email and password, sign in with Facebook
 * or Google, register, or skip ahead to StadiaHome. Email login goes through
 * RestDataLoginUserAsync. Its result comes back over the Otto bus as a CustomerLogin event to
 * onProfileSaved, which stores a local ProfileBean and leaves through goToHome. Social logins
 * collect profile data from the Facebook Graph response or the Firebase user and pass it to
 * RestDataCreateUserSocialAsync, which creates the remote customer, stores the profile and also
 * ends in goToHome. The crmLogin flag, set by whichever button started the flow, decides where
 * goToHome sends the user, and bus events reach this activity only between onResume and onPause.
 */
package com.ixvorix.stvv;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.squareup.otto.Subscribe;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CustomerLogin;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.ProfileUpdate;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.rest.RestDataCRMCustomerDetailAsync;
import com.ixvorix.stvv.rest.RestDataCreateRUserControllerAsync;
import com.ixvorix.stvv.rest.bean.CRMCustomer;
import com.ixvorix.stvv.utils.AlertDialogUtils;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.LocaleHelper;
import com.ixvorix.stvv.utils.PhoneUtils;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCache;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;
import com.ixvorix.stvv.utils.WiFiUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	/**
	 * Request code passed to requestPermissions for GET_ACCOUNTS; onRequestPermissionsResult
	 * matches it to resume the Google profile save.
	 */
	public static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 50015;
	/**
	 * Request code for the Google sign-in intent; onActivityResult sends only this code to Google
	 * and every other code to the Facebook callback manager.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * These view fields stay null until ButterKnife.bind runs in onCreate, so nothing may touch
	 * them before that call.
	 */
	@BindView(R.id.tvContinue)
	TextView tvContinue;
	@BindView(R.id.btnFacebook)
	Button btnFacebook;
	@BindView(R.id.ivFB)
	ImageView ivFacebook;
	@BindView(R.id.ivGP)
	ImageView ivGooglePlus;
	@BindView(R.id.tvNoAccountYet)
	TextView tvNoAccountYet;
	@BindView(R.id.tvTerms)
	TextView tvTerms;
	@BindView(R.id.etEmail)
	EditText email;
	@BindView(R.id.etPass)
	EditText pass;
	@BindView(R.id.btnDoLogin)
	Button btnLogin;
	@BindView(R.id.btnRegister)
	Button btnRegister;
	@BindView(R.id.rlWelcome)
	RelativeLayout rlWelcome;
	@BindView(R.id.ivSponsor)
	ImageView ivSponsor;
	@BindView(R.id.tvOpenPrivacyPolicy)
	TextView tvOpenPrivacyPolicy;
	/**
	 * Built once in onCreate by AlertDialogUtils and shown each time tvTerms is tapped.
	 */
	private Dialog termsDialog = null;
	/**
	 * Chooses which user cache reset runs after a successful login or account creation:
	 * resetUserCacheWOCart when true, resetUserCache when false.
	 */
	private boolean goToCart = false;
	/**
	 * The Facebook LoginButton (btnFacebook), clicked in code from ivFacebook; it stays null when
	 * Facebook login is turned off in StadiaSettings.
	 */
	private LoginButton authButton = null;
	private FirebaseAuth mAuth;
	/**
	 * Firebase user from the last successful Google sign-in, kept so the save can resume in
	 * onRequestPermissionsResult after the permission prompt.
	 */
	private FirebaseUser currentPerson = null;
	/**
	 * Firebase ID token read in saveProfileGoogle and sent as access_token when the caller passed
	 * none.
	 */
	private String googleToken = null;
	/**
	 * Rationale dialog for the GET_ACCOUNTS permission, created once in onCreate; its OK button
	 * makes the actual permission request.
	 */
	private AlertDialog alertPermission = null;
	private GoogleSignInClient mGoogleSignInClient;
	ProfileTracker mProfileTracker;
	CallbackManager callbackManager;
	/**
	 * True for email and password login, false for Facebook and Google; goToHome reads it to pick
	 * StadiaHome or RegSuccessActivity.
	 */
	private boolean crmLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the language before any layout is inflated so strings resolve in the chosen locale,
		// together with the wrapped context from attachBaseContext.
		StadiaCacheMain.checkAndSetLanguage(this);
		// The SDK must be initialised and the CallbackManager created before the LoginButton
		// registers its callback further down; onActivityResult forwards non-Google results to
		// this manager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		// The status bar colour can only be set from Lollipop on; any failure just leaves the
		// default colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
			} catch (Exception e) {
				// Ignore
			}
		}

		// Requesting the ID token with the web client id is what lets firebaseAuthWithGoogle build
		// a Firebase credential from the signed-in account.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
		mAuth = FirebaseAuth.getInstance();

		setContentView(R.layout.activity_welcome);

		// Fills every @BindView field and wires the @OnClick method showNoAccountYetInfo.
		ButterKnife.bind(this);

		Bundle extras = getIntent().getExtras();
		AlertDialog.Builder builder;

		// When this screen is opened after account verification with acc_verified set to true, it
		// tells the user to log in with the verified account; a missing or false extra shows
		// nothing.
		if (extras != null) {
			if (extras.containsKey("acc_verified")) {
				if (getIntent().getBooleanExtra("acc_verified", false)) {
					builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.account_verified) + "\n"
							+ getString(R.string.login_with_account));
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			}
		}

		termsDialog = AlertDialogUtils.getAlertDialogForTerms(this, getApplicationContext());

		if (tvTerms != null) {
			// Each flag is OR-ed into the current paint flags in turn, so bold and underline both
			// stay set.
			tvTerms.setPaintFlags(tvTerms.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			tvTerms.setPaintFlags(tvTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			tvTerms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					termsDialog.show();
				}
			});
		}

		if (tvContinue != null) {
			tvContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Continues without logging in; finish removes this screen from the back
					// stack.
					Intent goToMainActivity = new Intent(WelcomeActivity.this, StadiaHome.class);
					startActivity(goToMainActivity);
					finish();
				}
			});
		}

		if (btnLogin != null) {
			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks this as an email login so goToHome later opens StadiaHome.
					crmLogin = true;
					checkAndLoginCustomer();
				}
			});
		}

		if (btnRegister != null) {
			btnRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent goToRegisterAccount = new Intent(WelcomeActivity.this, RegisterAccountActivity.class);
					startActivity(goToRegisterAccount);
				}
			});
		}

		// The Facebook icon only stands in for the hidden LoginButton: tapping it clicks that
		// button, and the callback registered below handles the result.
		if (StadiaSettings.hasFacebookLogin) {
			ivFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					crmLogin = false;
					// authButton is assigned a few lines below, which is still before any click
					// can arrive.
					authButton.performClick();
				}
			});

			authButton = findViewById(R.id.btnFacebook);
			authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
			authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(final LoginResult loginResult) {
					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
							new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject object, GraphResponse response) {
									// A null object means the Graph request returned no data, and
									// then nothing happens.
									if (object != null) {
										IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(
												getApplicationContext());
										SQLiteDatabase db = dbHelper.getReadableDatabase();
										ProfileBean profile = dbHelper.getProfile(db);
										dbHelper.close();

										// A profile already stored on the device stops the flow
										// here: no account is created and the screen stays as it
										// is.
										if (profile == null) {
											String atoken = "";
											String expirationDate = "";

											if (loginResult != null) {
												if (loginResult.getAccessToken() != null) {
													atoken = loginResult.getAccessToken().getToken();

													if (loginResult.getAccessToken().getExpires() != null) {
														// Only the date part of the expiry is sent, in
														// yyyy-MM-dd form, formatted with the app's fixed
														// locale rather than the device language.
														SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd",
																StadiaSettings.DATE_TIME_LOCALE);
														expirationDate = dt.format(loginResult.getAccessToken()
																.getExpires());
													}
												}
											}

											saveProfileFB(object, atoken, expirationDate);
										}
									}
								}
							});
					Bundle parameters = new Bundle();
					// These fields are the keys saveProfileFB can read; any field absent from the
					// response keeps its empty default there.
					parameters.putString("fields", "id, name, email, gender, birthday, first_name, last_name, link, picture");
					request.setParameters(parameters);
					request.executeAsync();
				}

				@Override
				public void onCancel() {
					try {
						// Snackbar needs rlWelcome as its anchor; if it cannot be made, a Toast
						// with the same text is shown instead, and the same pattern repeats
						// throughout the class.
						Snackbar.make(rlWelcome, R.string.fb_cancel, Snackbar.LENGTH_SHORT).show();
					} catch (Exception s) {
						Toast.makeText(WelcomeActivity.this, getString(R.string.fb_cancel), Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onError(FacebookException error) {
					try {
						Snackbar.make(rlWelcome, R.string.fb_error, Snackbar.LENGTH_SHORT).show();
					} catch (Exception s) {
						Toast.makeText(WelcomeActivity.this, getString(R.string.fb_error), Toast.LENGTH_SHORT)
								.show();
					}

					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + error.getMessage());
				}
			});

			// The tracker is started and stopped with the activity lifecycle, but its callback
			// does nothing.
			mProfileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				}
			};
		} else {
			ivFacebook.setVisibility(View.GONE);
		}

		if (StadiaSettings.hasGoogleLogin) {
			ivGooglePlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					crmLogin = false;
					// crmLogin is cleared so goToHome sends a new social user to
					// RegSuccessActivity; the result comes back to onActivityResult under
					// RC_SIGN_IN.
					Intent signInIntent = mGoogleSignInClient.getSignInIntent();
					startActivityForResult(signInIntent, RC_SIGN_IN);
				}
			});
		} else {
			ivGooglePlus.setVisibility(View.GONE);
		}

		// Only warns about missing connectivity; all buttons stay enabled.
		if (!WiFiUtils.isOnline(getApplicationContext(), false)) {
			try {
				Snackbar.make(rlWelcome, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, getString(R.string.no_internet_access), Toast.LENGTH_SHORT)
						.show();
			}
		}

		// The OK button requests the permission and then dismisses the dialog; the answer is
		// handled in onRequestPermissionsResult.
		if (alertPermission == null) {
			alertPermission = new AlertDialog.Builder(this).create();
			alertPermission.setCancelable(true);
			alertPermission.setTitle(getString(R.string.permission_header));
			alertPermission.setMessage(getString(R.string.get_accounts_text));
			alertPermission.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(WelcomeActivity.this,
									new String[]{Manifest.permission.GET_ACCOUNTS},
									MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
							if (alertPermission != null) {
								if (alertPermission.isShowing()) {
									alertPermission.dismiss();
								}
							}
						}
					});
		}

		// Both fields share one listener, so the keyboard is hidden only when focus has left both
		// of them.
		email.setOnFocusChangeListener(etFocusListener);
		pass.setOnFocusChangeListener(etFocusListener);

		// LinkMovementMethod makes the anchor tag clickable; without it the link would be drawn
		// but would not open.
		tvOpenPrivacyPolicy.setClickable(true);
		tvOpenPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
		// The privacy URL goes into an HTML anchor rendered by Html.fromHtml, so only the
		// localised label is visible.
		String text = "<a href='"
				+ StadiaCache.privacyUrl
				+ "'>"
				+ getString(R.string.Privacy_Policy) + "</a>";

		tvOpenPrivacyPolicy.setText(Html.fromHtml(text));
		tvOpenPrivacyPolicy.setLinkTextColor(ContextCompat.getColor(this, R.color.accent_color));

		// A null or empty sponsor path hides the image; otherwise Glide loads it, and a load
		// failure is only logged.
		if (StadiaCacheMain.sponsorImgFilepath == null || StadiaCacheMain.sponsorImgFilepath.equals("")) {
			ivSponsor.setVisibility(View.GONE);
		} else {
			try {
				ivSponsor.setVisibility(View.VISIBLE);
				Glide.with(this).load(StadiaCacheMain.sponsorImgFilepath).into(ivSponsor);
			} catch (Exception e) {
				Log.e("SC_FOR", "onSponsorImg: " + e.getMessage());
			}
		}
	}

	/**
	 * Wired to tvNoAccountYet by ButterKnife.bind; explains the lack of an account and offers
	 * registration without finishing this screen.
	 */
	@OnClick(R.id.tvNoAccountYet)
	public void showNoAccountYetInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.No_account_yet_info);
		builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(WelcomeActivity.this, RegisterAccountActivity.class);
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means CustomerLogin and ProfileUpdate
		// events reach this activity only while it is in the foreground.
		BusProvider.getInstance().register(this);

		if (mProfileTracker != null) {
			mProfileTracker.startTracking();
		}

		// Paired with activityPaused in onPause.
		StadiaApp.activityResumed();

		try {
			setTitle(R.string.title_activity_welcome);
		} catch (Exception ex) {
			// Ignore
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Google sign-in results carry RC_SIGN_IN; every other result, including the Facebook
		// login result, goes to the callback manager.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

			try {
				// getResult throws ApiException when sign-in failed or was cancelled, which lands
				// in the catch and shows an error.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				firebaseAuthWithGoogle(account);
			} catch (ApiException e) {
				Log.w("SC_FOR", "Google sign in failed", e);
				showError("Google sign in failed");
			}
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context through LocaleHelper so resources in this activity use the app's
		// chosen language.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	/**
	 * Exchanges the Google ID token for a Firebase sign-in. If no local profile exists, it then
	 * makes sure GET_ACCOUNTS is granted on Android 6 and later before calling saveProfileGoogle.
	 * Passing this activity to addOnCompleteListener ties the listener to the activity's
	 * lifecycle.
	 */
	private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
		Log.d("SC_FOR", "firebaseAuthWithGoogle:" + acct.getId());

		AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				if (task.isSuccessful()) {
					// Sign in success, update UI with the signed-in user's information
					Log.d("SC_FOR", "signInWithCredential:success");
					currentPerson = mAuth.getCurrentUser();

					if (currentPerson != null) {
						IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getApplicationContext());
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						ProfileBean profile = dbHelper.getProfile(db);
						dbHelper.close();

						// With a stored profile, the sign-in ends here without creating an account
						// or leaving the screen.
						if (profile == null) {
							// Runtime permissions exist only from Marshmallow on, so older devices
							// save straight away.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								int perm = ContextCompat.checkSelfPermission(getApplicationContext(),
										Manifest.permission.GET_ACCOUNTS);
								if (perm != PackageManager.PERMISSION_GRANTED) {
									// When checkGetAccounts is false and the permission is
									// missing, nothing further happens on this path.
									if (StadiaCacheMain.checkGetAccounts) {
										// Shows the explanation dialog first if the system says a
										// rationale is due, otherwise asks directly; both routes
										// end in onRequestPermissionsResult.
										if (ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this,
												Manifest.permission.GET_ACCOUNTS)) {
											if (alertPermission != null) {
												alertPermission.show();
											}
										} else {
											ActivityCompat
													.requestPermissions(WelcomeActivity.this,
															new String[]{Manifest.permission.GET_ACCOUNTS},
															MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
										}
									}
								} else {
									saveProfileGoogle(currentPerson, "", "");
								}
							} else {
								saveProfileGoogle(currentPerson, "", "");
							}
						}
					}
				} else {
					// If sign in fails, display a message to the user.
					Log.w("SC_FOR", "signInWithCredential:failure", task.getException());
					Snackbar.make(rlWelcome, "Authentication Failed.", Snackbar.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors the register call in onResume, so the bus holds this activity only while it is
		// resumed.
		BusProvider.getInstance().unregister(this);

		if (mProfileTracker != null) {
			mProfileTracker.stopTracking();
		}

		StadiaApp.activityPaused();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the tracker again as the activity is torn down.
		if (mProfileTracker != null) {
			mProfileTracker.stopTracking();
		}
	}

	/**
	 * Leaves the welcome screen after a login or account creation; finish in both branches means
	 * Back does not return here.
	 */
	public void goToHome() {
		if (crmLogin) {
			Intent goToMainActivity = new Intent(this, StadiaHome.class);
			startActivity(goToMainActivity);
			finish();
		} else {
			Intent goToSuccessActivity = new Intent(this, RegSuccessActivity.class);
			startActivity(goToSuccessActivity);
			finish();
		}
	}

	/**
	 * Validates the email and password fields, then starts RestDataLoginUserAsync with a progress
	 * dialog. The outcome arrives later as a CustomerLogin event, so the return value carries no
	 * result and is false on every path.
	 */
	private boolean checkAndLoginCustomer() {
		hideKeyboard();

		String sEmail = "";
		String sPass = "";
		String errorMessage = "";

		if (email != null) {
			sEmail = email.getText().toString();
		}

		if (pass != null) {
			sPass = pass.getText().toString();
		}

		// Each empty field adds its message plus a newline, so both empty gives "email
		// message\npassword message\n"; the substring below drops the final newline before showing
		// it.
		if (sEmail.length() == 0) {
			errorMessage += getString(R.string.error_profile_email) + "\n";
		}

		if (sPass.length() == 0) {
			errorMessage += getString(R.string.password_empty) + "\n";
		}

		if (errorMessage.trim().length() > 0) {
			try {
				Snackbar.make(rlWelcome, errorMessage.substring(0, (errorMessage.length() - 1)),
						Snackbar.LENGTH_LONG).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, errorMessage.substring(0, (errorMessage.length() - 1)),
						Toast.LENGTH_LONG).show();
			}
		} else {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				// The a key names the operation for the auth endpoint, and username carries the
				// typed email.
				params.put("a", "crm_sro_login");
				params.put("username", sEmail);
				params.put("password", sPass);
				RestDataLoginUserAsync restData = new RestDataLoginUserAsync(
						getApplicationContext(), this, params);
				restData.setShowDialog(true);
				restData.execute("");
			} catch (Exception fsc) {
				Log.d("SC_FOR", "ProfileLoginActivity.checkAndSaveProfile:Error: " + fsc.getMessage());
				try {
					Snackbar.make(rlWelcome, R.string.login_error, Snackbar.LENGTH_LONG).show();
				} catch (Exception s) {
					Toast.makeText(WelcomeActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
				}
			}
		}

		return false;
	}

	/**
	 * Turns a successful email login into a stored local profile. The contact id becomes both the
	 * profile id and the CRM id, and the password field gets a random UUID instead of the typed
	 * password. If a contact id exists, customer details are fetched in the background without a
	 * dialog, and the user is sent on through goToHome. Any exception shows profile_error and
	 * keeps the screen; the method returns false either way.
	 */
	private boolean checkAndSaveProfile(final CRMCustomer contact) {
		String pass = UUID.randomUUID().toString();
		if (pass.length() > 100) {
			pass = pass.substring(0, 100);
		}

		// Device data stored with the profile; the social sign-up sends the same three values.
		String mac = WiFiUtils.getMacAddress(getApplicationContext());
		String phoneOs = PhoneUtils.getAndroidVersion();
		String phoneType = PhoneUtils.getDeviceName();

		try {
			String email = "";

			if (contact.getEmailAddress() != null && !"".equals(contact.getEmailAddress())) {
				email = contact.getEmailAddress();
			}

			ProfileBean profile = new ProfileBean();
			profile.setId(contact.getContactID());
			profile.setPhone("");
			profile.setEmail(email);
			profile.setPassword(pass);
			profile.setRadiusUsername("");
			profile.setMacAddress(mac);
			profile.setName("");
			profile.setLastName("");
			profile.setPhoneOs(phoneOs);
			profile.setPhoneType(phoneType);
			profile.setFbId("");
			profile.setGpId("");
			profile.setTwId("");
			profile.setLiId("");
			profile.setActivated(true);
			// A null contact id or card number becomes an empty string, so these two fields are
			// never null in the stored profile.
			profile.setCrmId(contact.getContactID() != null ? contact.getContactID() : "");
			profile.setCrmCardNumber(contact.getCardNumber() != null ? contact.getCardNumber() : "");
			IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			dbHelper.addProfile(db, profile);
			dbHelper.close();

			if (contact.getContactID() != null) {
				RestDataCRMCustomerDetailAsync restData = new RestDataCRMCustomerDetailAsync(this,
						getApplicationContext(), contact.getContactID());
				restData.setShowDialog(false);
				restData.execute("");
			}

			// crmLogin is true on this path, so goToHome opens StadiaHome.
			goToHome();
		} catch (Exception fsc) {
			Log.d("SC_FOR", "WelcomeActivity.checkAndSaveProfile:Error: " + fsc.getMessage());

			try {
				Snackbar.make(rlWelcome, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}

		return false;
	}

	/**
	 * getCurrentFocus is null when no view has focus, and then there is no window token to hide
	 * the keyboard from.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = WelcomeActivity.this.getCurrentFocus();
		if (view == null) {
			return;
		}

		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Delivered over the bus, for example by the sign-up tasks just before goToHome; only a
	 * created profile shows a message.
	 */
	@Subscribe
	public void onProfileUpdate(ProfileUpdate update) {
		if (update.isProfileCreated()) {
			try {
				Snackbar.make(rlWelcome, R.string.profile_created, Snackbar.LENGTH_LONG).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, R.string.profile_created, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Continues the Google flow paused in firebaseAuthWithGoogle. A grant saves the profile for
	 * currentPerson; a denial, or an empty result from an interrupted request, only shows
	 * get_acc_not_ok.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveProfileGoogle(currentPerson, "", "");
				} else {
					Snackbar.make(rlWelcome, R.string.get_acc_not_ok, Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Builds the crm_create request for a Facebook user from the Graph JSON and starts
	 * RestDataCreateUserSocialAsync with a progress dialog. Each field is read only if present,
	 * and a bad value is logged and left empty, so one faulty key does not stop the sign-up.
	 */
	private void saveProfileFB(JSONObject object, String atoken, String expirationDate) {
		try {
			String firstName = "";
			String lastName = "";
			String name = "";
			String email = "";
			String fbId = "";
			String gender = "";
			String link = "";
			String picture = "";

			if (object.has("first_name")) {
				try {
					firstName = object.getString("first_name");
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			if (object.has("last_name")) {
				try {
					lastName = object.getString("last_name");
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			if (object.has("name")) {
				try {
					name = object.getString("name");
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			if (object.has("email")) {
				try {
					email = object.getString("email");
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			if (object.has("id")) {
				try {
					fbId = object.getString("id");
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			if (object.has("gender")) {
				try {
					gender = object.getString("gender");

					// Only male and female map to M and F; any other value is sent as an empty
					// string.
					if ("male".equalsIgnoreCase(gender)) {
						gender = "M";
					} else if ("female".equalsIgnoreCase(gender)) {
						gender = "F";
					} else {
						gender = "";
					}
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			if (object.has("link")) {
				try {
					link = object.getString("link");
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			if (object.has("picture")) {
				try {
					// The picture value is nested JSON (picture.data.url), so it is read as text
					// and parsed twice to reach the URL.
					JSONObject objectPicture = new JSONObject(object.getString("picture"));

					if (objectPicture.has("data")) {
						JSONObject objectData = new JSONObject(objectPicture.getString("data"));

						if (objectData.has("url")) {
							picture = objectData.getString("url");
						}
					}
				} catch (JSONException e) {
					Log.d("SC_FOR", "WelcomeActivity. FB Error: " + e.getMessage());
				}
			}

			// If either part is missing, both are rebuilt from the full name, so "First Middle
			// Last" gives first "First" and last "Middle Last". A missing name gives "" for both,
			// since "".split(" ") returns one empty string.
			if (firstName == null || "".equals(firstName)
					|| lastName == null || "".equals(lastName)) {
				String names[] = name.split(" ");

				if (names.length > 0) {
					firstName = names[0];
					lastName = "";

					for (int i = 1; i < names.length; i++) {
						lastName += names[i] + " ";
					}

					lastName = lastName.trim();
				} else {
					// Reached only when split returns no parts, as for a name made only of spaces;
					// the raw name is then kept as the first name.
					lastName = "";
					firstName = name;
				}
			}

			// Fields Facebook does not supply are sent as empty strings, so the request always
			// carries the same set of keys.
			String birthday = "";
			String mac = WiFiUtils.getMacAddress(getApplicationContext());
			String phone = "";
			String phoneOs = PhoneUtils.getAndroidVersion();
			String phoneType = PhoneUtils.getDeviceName();
			String googleId = "";
			String twId = "";
			String liId = "";

			HashMap<String, String> params = new HashMap<String, String>();
			// source FB tells the server which provider the ids and token belong to.
			params.put("a", "crm_create");
			params.put("source", "FB");
			params.put("email", (email != null ? email : ""));
			params.put("first_name", firstName);
			params.put("last_name", lastName);
			params.put("birthdate", birthday);
			params.put("gender", gender);
			params.put("fb_id", fbId);
			params.put("access_token", atoken);
			params.put("access_token_expiry_date", expirationDate);
			params.put("fb_link", link);
			params.put("fb_picture", picture);
			params.put("device_id", StadiaCacheMain.getDeviceId(getApplicationContext()));
			params.put("mac", mac);
			params.put("phone_os", phoneOs);
			params.put("phone_type", phoneType);
			params.put("phone", phone);
			params.put("gp_id", googleId);
			params.put("tw_id", twId);
			params.put("li_id", liId);
			RestDataCreateUserSocialAsync restData = new RestDataCreateUserSocialAsync(getApplicationContext(),
					this, params);
			restData.setShowDialog(true);
			restData.execute("");
		} catch (Exception e) {
			Log.d("SC_FOR", "WelcomeActivity.saveProfileFB:Error: " + e.getMessage());
			try {
				Snackbar.make(rlWelcome, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Google counterpart of saveProfileFB: reads name, email, uid and photo from the Firebase
	 * user, splits the display name the same way, and sends crm_create with source GOOGLE to
	 * RestDataCreateUserSocialAsync. The uid is sent as both google_id and gp_id.
	 */
	private void saveProfileGoogle(FirebaseUser person, String atoken, String expirationDate) {
		try {
			String photoUrl = "";
			String displayName = "";
			String firstName = "";
			String lastName = "";
			String email = "";
			String googleId = "";

			if (person.getDisplayName() != null) {
				try {
					displayName = person.getDisplayName();
				} catch (Exception e) {
					Log.d("SC_FOR", "WelcomeActivity. GP Error: " + e.getMessage());
				}
			}

			try {
				// getEmail may return null; the put further down replaces null with an empty
				// string.
				email = person.getEmail();
			} catch (Exception e) {
				Log.e("SC_FOR", "WelcomeActivity GP: " + e.getMessage());
			}

			if (person.getUid() != null) {
				try {
					googleId = person.getUid();
				} catch (Exception e) {
					Log.d("SC_FOR", "WelcomeActivity. GP Error: " + e.getMessage());
				}
			}


			if (person.getPhotoUrl() != null) {
				try {
					photoUrl = person.getPhotoUrl().toString();
				} catch (Exception e) {
					Log.d("SC_FOR", "WelcomeActivity. GP Error: " + e.getMessage());
				}
			}

			// "First Last" gives first "First" and last "Last"; a one-word name leaves the last
			// name empty.
			String names[] = displayName.split(" ");

			if (names.length > 0) {
				firstName = names[0];
				lastName = "";

				for (int i = 1; i < names.length; i++) {
					lastName += names[i] + " ";
				}

				lastName = lastName.trim();
			} else {
				firstName = displayName;
			}

			// Reads the Firebase ID token without forcing a refresh, so a cached token may be
			// returned.
			Task<GetTokenResult> task = currentPerson.getIdToken(false);
			GetTokenResult result = task.getResult();

			googleToken = result.getToken();

			// An empty or null atoken, and every caller in this class passes "", is replaced by
			// the Firebase ID token when one exists.
			if ("".equals(atoken) || atoken == null) {
				if (googleToken != null && !"".equals(googleToken)) {
					atoken = googleToken;
				}
			}

			// Values Google does not supply are sent empty, keeping the same set of keys as the
			// Facebook request.
			String birthday = "";
			String gender = "";
			String mac = WiFiUtils.getMacAddress(getApplicationContext());
			String phone = "";
			String phoneOs = PhoneUtils.getAndroidVersion();
			String phoneType = PhoneUtils.getDeviceName();
			String fbId = "";
			String twId = "";
			String liId = "";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "crm_create");
			params.put("source", "GOOGLE");
			params.put("email", (email != null ? email : ""));
			params.put("first_name", firstName);
			params.put("last_name", lastName);
			params.put("birthdate", birthday);
			params.put("gender", gender);
			params.put("google_id", googleId);
			params.put("access_token", atoken);
			params.put("access_token_expiry_date", expirationDate);
			params.put("profile_link", "");
			params.put("profile_picture", photoUrl);
			params.put("device_id", StadiaCacheMain.getDeviceId(getApplicationContext()));
			params.put("mac", mac);
			params.put("phone_os", phoneOs);
			params.put("phone_type", phoneType);
			params.put("phone", phone);
			params.put("fb_id", fbId);
			params.put("gp_id", googleId);
			params.put("tw_id", twId);
			params.put("li_id", liId);
			RestDataCreateUserSocialAsync restData = new RestDataCreateUserSocialAsync(
					getApplicationContext(), this, params);
			restData.setShowDialog(true);
			restData.execute("");
		} catch (Exception e) {
			Log.d("SC_FOR", "WelcomeActivity.saveProfileFB:Error: " + e.getMessage());
			try {
				Snackbar.make(rlWelcome, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * A field initialiser, so the listener already exists when onCreate attaches it to both
	 * fields.
	 */
	View.OnFocusChangeListener etFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!email.hasFocus() && !pass.hasFocus()) {
				hideKeyboard();
			}
		}
	};

	/**
	 * Receives the CustomerLogin posted by RestDataLoginUserAsync. On success it stores the
	 * profile and moves on. On failure it shows the message already converted by convertError,
	 * falling back to login_error when that message is empty.
	 */
	@Subscribe
	public void onProfileSaved(CustomerLogin login) {
		if (login.isLogedIn()) {
			if (!checkAndSaveProfile(login.getContact())) {
				return;
			}
		} else {
			String error = getString(R.string.login_error);

			if (login.getError() != null && !"".equals(login.getError())) {
				error = login.getError();
			}

			try {
				// The match works because convertError maps both ConfirmationRequired and "Email
				// not verified" to this string; only then is the verify dialog offered.
				if (getString(R.string.confirmation_required).equals(error)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
					builder.setMessage(error);
					builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.setPositiveButton(getString(R.string.verify), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(WelcomeActivity.this, VerifyAccountActivity.class);
							// NO_HISTORY keeps the verify screen off the back stack once the user
							// leaves it; the typed email is passed as the email extra.
							intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.putExtra("email", email.getText().toString());
							startActivity(intent);
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					Snackbar.make(rlWelcome, error, Snackbar.LENGTH_LONG).show();
				}
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * A null error, for example when no server message was read, falls back to the generic
	 * profile_error text.
	 */
	public void showError(String error) {
		if (error != null) {
			try {
				Snackbar.make(rlWelcome, error, Snackbar.LENGTH_LONG).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, error, Toast.LENGTH_LONG).show();
			}
		} else {
			try {
				Snackbar.make(rlWelcome, R.string.profile_error, Snackbar.LENGTH_LONG).show();
			} catch (Exception s) {
				Toast.makeText(WelcomeActivity.this, R.string.profile_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Maps server error codes to localised messages; unknown codes and null both fall through to
	 * login_error, so the result is never null.
	 */
	private String convertError(String error) {
		//WrongPassword
		//TooManyAttempts
		//ConfirmationRequired
		//UserUnknown
		//AccountDisabled
		//Login unsuccessful
		if ("WrongPassword".equals(error)) {
			error = getString(R.string.wrong_password);
		} else if ("TooManyAttempts".equals(error)) {
			error = getString(R.string.too_many_attempts);
		} else if ("ConfirmationRequired".equals(error)) {
			error = getString(R.string.confirmation_required);
		} else if ("Email not verified".equals(error)) {
			// Shares the ConfirmationRequired message so onProfileSaved offers verification for
			// either code.
			error = getString(R.string.confirmation_required);
		} else if ("UserUnknown".equals(error)) {
			error = getString(R.string.user_unknown);
		} else if ("AccountDisabled".equals(error)) {
			error = getString(R.string.account_disabled);
		} else if ("Login unsuccessful".equals(error)) {
			error = getString(R.string.login_error);
		} else {
			error = getString(R.string.login_error);
		}

		return error;
	}

	/**
	 * Creates the remote customer for a Facebook or Google sign-up. doInBackground posts the
	 * params as JSON; when the success flag is true and a customer_id comes back, it stores a
	 * ProfileBean built from the same params and resets the user cache. onPostExecute then
	 * optionally registers the user with the controller, posts ProfileUpdate and calls goToHome,
	 * or else shows the stored error.
	 */
	public class RestDataCreateUserSocialAsync extends AsyncTask<String, Void, Boolean> {
		private Activity mActivity;
		private Context mContext;
		private ProgressDialog dialog = null;
		private HashMap<String, String> params;
		private boolean showDialog = false;
		private String error = null;
		/**
		 * Set in doInBackground on success and read in onPostExecute to start the controller
		 * registration.
		 */
		ProfileBean profile = null;

		public RestDataCreateUserSocialAsync(Context context, Activity activity,
				HashMap<String, String> params) {
			this.mActivity = activity;
			this.mContext = context;
			this.params = params;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Ignore
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject json = null;
			Boolean result = false;

			String url = HttpUtilsLinks.CUSTOMER_URL;

			// A null URL skips the request and returns false, so onPostExecute shows
			// profile_error.
			if (url != null) {
				try {
					// Both keys are added to the map the caller built; customer_id comes from
					// ProfileUtils for this context.
					this.params.put("app_id", "YOUR_APP_ID");
					this.params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
					String response = HttpUtils.getHttpsUrlByPostJson(
							HttpUtilsLinks.CUSTOMER_URL, this.params, 1, true);

					if (response != null && response.trim().length() > 0) {
						json = new JSONObject(response);

						// getString throws JSONException when a key is missing, so a response
						// without success or customer_id ends in the JSONException catch with no
						// error text set.
						if (json.getString("success") != null && "true".equalsIgnoreCase(json.getString("success"))) {
							String user_id = json.getString("customer_id");

							if (user_id != null) {
								profile = new ProfileBean();
								profile.setId(user_id);
								// The profile is filled from the request params, not the response;
								// only the id and the optional payment customer id come from the
								// server.
								profile.setPhone(this.params.get("phone"));
								profile.setEmail(this.params.get("email"));
								profile.setRadiusUsername("");
								profile.setMacAddress(this.params.get("mac"));
								profile.setName(this.params.get("first_name"));
								profile.setLastName(this.params.get("last_name"));
								profile.setPhoneOs(this.params.get("phone_os"));
								profile.setPhoneType(this.params.get("phone_type"));
								profile.setCarrier(this.params.get("carrier"));
								profile.setFbId(this.params.get("fb_id"));
								profile.setGpId(this.params.get("gp_id"));
								profile.setTwId(this.params.get("tw_id"));
								profile.setLiId(this.params.get("li_id"));
								profile.setActivated(true);

								if (json.has("stripe_customer_id")) {
									String userId = json.getString("stripe_customer_id");

									// Blank values and the literal text "null" count as no payment
									// customer id.
									if (userId != null && userId.trim().length() > 0 && !"null".equalsIgnoreCase(userId)) {
										profile.setStripeCustomerId(userId);
									}
								}

								IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(
										getApplicationContext());
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								dbHelper.addProfile(db, profile);
								dbHelper.close();

								if (goToCart) {
									StadiaCacheMain.resetUserCacheWOCart();
								} else {
									StadiaCacheMain.resetUserCache();
								}

								result = true;
							} else {
								if (json.getString("error") != null) {
									this.error = json.getString("error");
								}
							}
						} else {
							if (json.getString("error") != null) {
								this.error = json.getString("error");
							}
						}
					}
				} catch (MalformedURLException e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (IOException e) {
					// An IOException is also reported over the bus as lost connectivity, besides
					// being logged.
					BusProvider.getInstance().post(new NoInternet(true));
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (ParseException e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (JSONException e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (Exception e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				}
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user cannot use the screen until the request
			// finishes.
			if (showDialog) {
				dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
				dialog.setMessage(mContext.getString(R.string.saving_profile));
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any failure to dismiss is ignored so the result below is still handled.
			if (dialog != null) {
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception ie) {
					}
				}
			}

			if (result) {

				// Controller registration runs only when the WiFi feature is on, and on the thread
				// pool so it does not wait behind other tasks on AsyncTask's default serial
				// executor.
				if (profile != null && StadiaSettings.hasWiFi) {
					RestDataCreateRUserControllerAsync restData = new RestDataCreateRUserControllerAsync(
							mActivity, getApplicationContext(), profile);
					restData.setShowDialog(false);
					restData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

				// Otto delivers this synchronously to onProfileUpdate, which is still registered,
				// before goToHome finishes the activity.
				BusProvider.getInstance().post(
						new ProfileUpdate(true, false));
				goToHome();
			} else {
				showError(error);

			}
		}

		public void setShowDialog(boolean showDialog) {
			this.showDialog = showDialog;
		}
	}

	/**
	 * Same flow as RestDataCreateUserSocialAsync, but for an account with email and password: it
	 * reads name, lname, pass, crm_id and crm_card from the params. Its request call uses the
	 * three-argument getHttpsUrlByPostJson.
	 */
	public class RestDataCreateUserLoginAsync extends AsyncTask<String, Void, Boolean> {
		private Activity mActivity;
		private Context mContext;
		private ProgressDialog dialog = null;
		private HashMap<String, String> params;
		private boolean showDialog = false;
		private String error = null;
		private ProfileBean profile = null;

		public RestDataCreateUserLoginAsync(Context context, Activity activity, HashMap<String, String> params) {
			this.mActivity = activity;
			this.mContext = context;
			this.params = params;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Ignore
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject json = null;
			Boolean result = false;

			String url = HttpUtilsLinks.CUSTOMER_URL;

			if (url != null) {
				try {
					// app_id and customer_id are added to the caller's map here, as in the social
					// task.
					this.params.put("app_id", "YOUR_APP_ID");
					this.params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
					String response = HttpUtils.getHttpsUrlByPostJson(
							HttpUtilsLinks.CUSTOMER_URL, this.params, 1);

					if (response != null && response.trim().length() > 0) {
						json = new JSONObject(response);

						// Unlike the social variant, no "success" flag is checked here: any
						// response carrying customer_id counts as success, and one without it
						// takes the error branch.
						String user_id = json.optString("customer_id", null);

						// optString with a null fallback returns null for a missing key, which
						// sends the flow to the error branch; there a missing error key throws and
						// is caught below.
						if (user_id != null) {
							profile = new ProfileBean();
							profile.setId(user_id);
							profile.setPhone(this.params.get("phone"));
							profile.setEmail(this.params.get("email"));
							profile.setPassword(this.params.get("pass"));
							profile.setRadiusUsername("");
							profile.setMacAddress(this.params.get("mac"));
							profile.setName(this.params.get("name"));
							profile.setLastName(this.params.get("lname"));
							profile.setPhoneOs(this.params.get("phone_os"));
							profile.setPhoneType(this.params.get("phone_type"));
							profile.setCarrier(this.params.get("carrier"));
							profile.setFbId(this.params.get("fb_id"));
							profile.setGpId(this.params.get("gp_id"));
							profile.setTwId(this.params.get("tw_id"));
							profile.setLiId(this.params.get("li_id"));
							profile.setActivated(true);
							profile.setCrmId(this.params.get("crm_id"));
							profile.setCrmCardNumber(this.params.get("crm_card"));

							// A response without this key stores no payment customer id.
							String stripe_customer_id = json.optString("stripe_customer_id");

							if (stripe_customer_id != null && stripe_customer_id.trim().length() > 0
									&& !"null".equalsIgnoreCase(stripe_customer_id)) {
								profile.setStripeCustomerId(stripe_customer_id);
							}

							IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(
									WelcomeActivity.this.getApplicationContext());
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							dbHelper.addProfile(db, profile);
							dbHelper.close();

							if (goToCart) {
								StadiaCacheMain.resetUserCacheWOCart();
							} else {
								StadiaCacheMain.resetUserCache();
							}

							result = true;
						} else {
							if (json.getString("error") != null) {
								this.error = json.getString("error");
							}
						}
					}
				} catch (MalformedURLException e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (IOException e) {
					BusProvider.getInstance().post(new NoInternet(true));
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (ParseException e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (JSONException e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				} catch (Exception e) {
					Log.e("SC_FOR",
							"RestDataCreateRUserControllerAsync: " + e.getMessage());
				}
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
				dialog.setMessage(mContext.getString(R.string.saving_profile));
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (Exception ie) {
					}
				}
			}

			if (result) {
				if (profile != null && StadiaSettings.hasWiFi) {
					RestDataCreateRUserControllerAsync restData = new RestDataCreateRUserControllerAsync(
							mActivity, getApplicationContext(), profile);
					restData.setShowDialog(false);
					restData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

				BusProvider.getInstance().post(
						new ProfileUpdate(true, false));
				goToHome();
			} else {
				showError(error);

			}
		}

		public void setShowDialog(boolean showDialog) {
			this.showDialog = showDialog;
		}
	}

	/**
	 * Performs email and password login against the auth endpoint. Success needs both success and
	 * authenticated to be the text true. A CRMCustomer is built only when customer_id is present
	 * and is not the text false, so a successful login can still carry a null contact.
	 * onPostExecute posts the outcome as a CustomerLogin event, with the error first run through
	 * convertError.
	 */
	public class RestDataLoginUserAsync extends AsyncTask<String, Void, Boolean> {
		private Activity mActivity;
		private Context mContext;
		private ProgressDialog dialog = null;
		private HashMap<String, String> params;
		private boolean showDialog = false;
		private String error = null;
		private CRMCustomer contact = null;

		public RestDataLoginUserAsync(Context context, Activity activity, HashMap<String, String> params) {
			this.mActivity = activity;
			this.mContext = context;
			this.params = params;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// Ignore
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject json = null;
			Boolean result = false;

			String url = HttpUtilsLinks.AUTH_URL;

			// A null auth URL skips the request and the login fails with login_error.
			if (url != null) {
				try {
					this.params.put("app_id", "YOUR_APP_ID");
					String response = HttpUtils.getHttpsUrlByPostJson(
							HttpUtilsLinks.AUTH_URL, this.params, 1, false);

					if (response != null && response.trim().length() > 0) {
						json = new JSONObject(response);

						// has is checked first because getString throws on a missing key; here a
						// missing flag just leaves result false.
						if (json.has("success") && json.getString("success") != null
								&& "true".equalsIgnoreCase(json.getString("success"))) {
							if (json.has("authenticated") && json.getString("authenticated") != null
									&& "true".equalsIgnoreCase(json.getString("authenticated"))) {

								if (json.has("customer_id") && json.getString("customer_id") != null
										&& !"false".equals(json.getString("customer_id"))) {
									String user_id = json.getString("customer_id");

									contact = new CRMCustomer();
									contact.setContactID(user_id);
									// The contact's email is the typed username, not a value
									// returned by the server.
									contact.setEmailAddress(this.params.get("username"));
								}

								// The user cache is reset on every authenticated login, whether or
								// not a contact was built.
								if (goToCart) {
									StadiaCacheMain.resetUserCacheWOCart();
								} else {
									StadiaCacheMain.resetUserCache();
								}

								result = true;
							} else {
								if (json.has("error") && json.getString("error") != null) {
									this.error = json.getString("error");
								}
							}
						} else {
							if (json.has("error") && json.getString("error") != null) {
								this.error = json.getString("error");
							}
						}
					}
				} catch (MalformedURLException e) {
					Log.e("SC_FOR",
							"RestDataLoginUserAsync: " + e.getMessage());
				} catch (IOException e) {
					BusProvider.getInstance().post(new NoInternet(true));
					Log.e("SC_FOR",
							"RestDataLoginUserAsync: " + e.getMessage());
				} catch (ParseException e) {
					Log.e("SC_FOR",
							"RestDataLoginUserAsync: " + e.getMessage());
				} catch (JSONException e) {
					Log.e("SC_FOR",
							"RestDataLoginUserAsync: " + e.getMessage());
				} catch (Exception e) {
					Log.e("SC_FOR",
							"RestDataLoginUserAsync: " + e.getMessage());
				}
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				// Unlike the sign-up tasks, this dialog uses the default theme and shows the
				// loging_in text.
				dialog = new ProgressDialog(mActivity);
				dialog.setMessage(mContext.getString(R.string.loging_in));
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			if (result) {
				// Success carries a null error; onProfileSaved passes this contact on to
				// checkAndSaveProfile.
				BusProvider.getInstance().post(
						new CustomerLogin(true, null, contact, null));
			} else {
				// Converted before posting so onProfileSaved gets display text; a null error
				// becomes login_error.
				error = convertError(error);
				BusProvider.getInstance().post(
						new CustomerLogin(false, error, contact, null));
			}
		}

		public void setShowDialog(boolean showDialog) {
			this.showDialog = showDialog;
		}
	}
}
