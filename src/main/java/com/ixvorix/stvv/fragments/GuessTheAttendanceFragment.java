/*
 * Shows a guessing form for the attendance of the live match held in
 * StadiaCacheMain.liveMatchData. When the view is created, it applies a cached background, fills
 * in sponsor and team details, and starts two background requests. One request asks whether this
 * customer may still guess and fetches their earlier guess. The other fetches the upper limit into
 * maxAttendance. The button validates the entered number against that limit and posts it. On
 * success, the OK button re-runs buildLayout, which repeats both requests so the screen follows
 * the server's new state. ButterKnife binds the views in onCreateView and unbinds them in
 * onDestroyView, so asynchronous callbacks check the bound fields for null.
 */
package com.ixvorix.stvv.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GuessTheAttendanceFragment extends Fragment {

    @BindView(R.id.attendanceTextWrapper)
    TextInputLayout attendanceTextWrapper;

    @BindView(R.id.btnGuessTheAttendance)
    Button btnGuessTheAttendance;

    @BindView(R.id.etAttendanceText)
    TextInputEditText etAttendanceText;

    @BindView(R.id.rlHomeMain)
    RelativeLayout rlHomeMain;

    @BindView(R.id.llSponsor)
    LinearLayout llSponsor;

    @BindView(R.id.tvGTASponsorText)
    TextView tvGTASponsorText;

    @BindView(R.id.ivGTASponsorImage)
    ImageView ivGTASponsorImage;

    @BindView(R.id.ivMatchHomeLogo)
    ImageView ivMatchHomeLogo;

    @BindView(R.id.ivMatchAwayLogo)
    ImageView ivMatchAwayLogo;

    @BindView(R.id.tvMatchHomeTeam)
    TextView tvMatchHomeTeam;

    @BindView(R.id.tvMatchAwayTeam)
    TextView tvMatchAwayTeam;

    @BindView(R.id.tvGuessedAttendanceText)
    TextView tvGuessedAttendanceText;

    @BindView(R.id.tvGuessedAttendance)
    TextView tvGuessedAttendance;

    /**
     * Set in onCreateView and released in onDestroyView; the field must hold the binding of the
     * current view so unbind clears the right fields.
     */
    private Unbinder unbinder;
    /**
     * Application context taken in onAttach, used for resources, Glide logo loads and profile
     * lookups that should not hold the activity.
     */
    private Context mContext;
    private View rootView;
    /**
     * Host activity kept from onAttach; it is cast to StadiaHome for the title and navigation, and
     * it owns the progress and alert dialogs.
     */
    private Activity mActivity;

    /**
     * Upper limit for a guess, filled only by RestDataMaxAttendanceAsync with a positive server
     * value. While it stays -1, exceedsMaxValue rejects every parsed number of -1 or more,
     * including "0".
     */
    private int maxAttendance = -1;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so the focused attendance field stays visible above the
        // keyboard instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guess_the_attendance, container, false);
        // Binding must happen before changeBgImage and buildLayout, because both read the
        // annotated view fields.
        unbinder = ButterKnife.bind(this, rootView);

        changeBgImage();

        // buildLayout also starts both network tasks, so each new view triggers a fresh
        // eligibility check and a fresh limit fetch.
        buildLayout();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception is ignored and the title stays as it was. This covers a host that is not
        // StadiaHome and a missing support action bar.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.guess_the_attendance);
            ((StadiaHome) getActivity()).app_bar_layout.setExpanded(false);
            ((StadiaHome) mActivity).setmTitle(getString(R.string.guess_the_attendance));
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        // The application context is kept, not the activity, so Glide loads started with it follow
        // the application lifecycle rather than this screen's.
        mContext = activity.getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife's unbind sets the bound view fields back to null, which the null checks in
        // buildLayout and the task callbacks rely on.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Needs cached live match data; without it, the user is sent home instead. It is also called
     * again from the success dialog, so it must tolerate running more than once on the same view.
     */
    private void buildLayout() {
        if (StadiaCacheMain.liveMatchData != null) {

            // The sponsor block appears only for a non-empty cached image path. Its click handler
            // is attached only when a non-empty link is also cached.
            if (StadiaCacheMain.gtaSponsorImgFilepath != null && !StadiaCacheMain.gtaSponsorImgFilepath.equals("")) {
                // load gta sponsor
                if (llSponsor != null) {
                    llSponsor.setVisibility(View.VISIBLE);
                }
                if (tvGTASponsorText != null) {
                    tvGTASponsorText.setText(getString(R.string.guess_the_attendance_brought_to_you_by));
                }
                if (ivGTASponsorImage != null) {
                    try {
                        Glide.with(getActivity())
                                .load(StadiaCacheMain.gtaSponsorImgFilepath)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(ivGTASponsorImage);

                        if (StadiaCacheMain.gtaSponsorImgLink != null && !StadiaCacheMain.gtaSponsorImgLink.equals("")) {
                            ivGTASponsorImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // ACTION_VIEW with CATEGORY_BROWSABLE lets any app that can
                                    // open the cached link, typically a browser, handle the click.
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setData(Uri.parse(StadiaCacheMain.gtaSponsorImgLink));
                                    startActivity(i);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("SC_FOR", "GuessTheAttendanceHistoryFragment.buildLayout: " + e.getMessage());
                    }
                }
            } else {
                // sponsor not available
                if (llSponsor != null) {
                    llSponsor.setVisibility(View.GONE);
                }
            }

            // Both tasks use AsyncTask.execute, which runs tasks one after another on the default
            // serial executor. So the eligibility check, which shows a progress dialog, finishes
            // before the limit request starts.
            RestDataAttendancePredictionAsync predictionTask = new RestDataAttendancePredictionAsync();
            predictionTask.execute("");

            RestDataMaxAttendanceAsync maxAttendanceTask = new RestDataMaxAttendanceAsync();
            maxAttendanceTask.execute("");

            // Both logos are scaled into a square of this pixel size and centered inside it.
            int logoSize = mContext.getResources().getDimensionPixelSize(R.dimen.schedule_logo_size);
            // A non-empty logo URL is loaded from the network. If it fails, the cup drawable is
            // shown when the competition name contains "KNVB", and the tournament drawable
            // otherwise.
            if (null != StadiaCacheMain.liveMatchData.getMatch().getHome_team_logo() && StadiaCacheMain.liveMatchData.getMatch().getHome_team_logo().length() > 0) {
                Glide.with(mContext).load(StadiaCacheMain.liveMatchData.getMatch().getHome_team_logo())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(null != StadiaCacheMain.liveMatchData.getMatch().getCompetition() && StadiaCacheMain.liveMatchData.getMatch().getCompetition().contains("KNVB") ? R.drawable.logo_cup_large : R.drawable.logo_tournament)
                        .apply(new RequestOptions()
                                .override(logoSize, logoSize))
                        .centerInside()
                        .into(ivMatchHomeLogo);
            } else if (null != StadiaCacheMain.liveMatchData.getMatch().getCompetition() && !StadiaCacheMain.liveMatchData.getMatch().getCompetition().equalsIgnoreCase("null") && StadiaCacheMain.liveMatchData.getMatch().getCompetition().contains("KNVB")) {
                Glide.with(mContext).load(R.drawable.logo_cup_large)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .override(logoSize, logoSize))
                        .centerInside()
                        .into(ivMatchHomeLogo);
            }

            // Same choice as for the home logo: remote URL with a competition-based error
            // drawable, else the cup drawable only for a "KNVB" competition.
            if (null != StadiaCacheMain.liveMatchData.getMatch().getAway_team_logo() && StadiaCacheMain.liveMatchData.getMatch().getAway_team_logo().length() > 0) {
                Glide.with(mContext).load(StadiaCacheMain.liveMatchData.getMatch().getAway_team_logo())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(null != StadiaCacheMain.liveMatchData.getMatch().getCompetition() && StadiaCacheMain.liveMatchData.getMatch().getCompetition().contains("KNVB") ? R.drawable.logo_cup_large : R.drawable.logo_tournament)
                        .apply(new RequestOptions()
                                .override(logoSize, logoSize))
                        .centerInside()
                        .into(ivMatchAwayLogo);
            } else if (null != StadiaCacheMain.liveMatchData.getMatch().getCompetition() && !StadiaCacheMain.liveMatchData.getMatch().getCompetition().equalsIgnoreCase("null") && StadiaCacheMain.liveMatchData.getMatch().getCompetition().contains("KNVB")) {
                Glide.with(mContext).load(R.drawable.logo_cup_large)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .override(logoSize, logoSize))
                        .centerInside()
                        .into(ivMatchAwayLogo);
            }

            // Short team names are shown as returned by the cached match, without null or "null"
            // filtering.
            tvMatchHomeTeam.setText(StadiaCacheMain.liveMatchData.getMatch().getHome_team_short());
            tvMatchAwayTeam.setText(StadiaCacheMain.liveMatchData.getMatch().getAway_team_short());

        } else {
            gotoHome();
        }
    }

    /**
     * Selecting the home drawer item lets StadiaHome handle navigation. If that fails, for example
     * because the host is not StadiaHome, the home fragment replaces this one directly.
     */
    private void gotoHome() {
        try {
            ((StadiaHome) mActivity).selectNavDrawerItem(R.id.nav_drawer_home);
        } catch (Exception e) {
            Log.e("SC_FOR", "GuessTheAttendanceFragment.gotoHome. Error: " + e.getMessage());
            // load home directly
            HomeFragment homeFragment = new HomeFragment();
            // commitAllowingStateLoss lets the replacement go through even after the host has
            // saved its state, where a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment, "home").commitAllowingStateLoss();
        }
    }

    private void changeBgImage() {
        // Without a cached background path, the layout's own background is kept and no load is
        // started.
        if (StadiaCacheMain.homeBgFilepath != null && !"".equals(StadiaCacheMain.homeBgFilepath)) {
            try {
                // Glide.with(mActivity) ties this load to the host activity's lifecycle.
                Glide.with(mActivity)
                        .load(StadiaCacheMain.homeBgFilepath)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // Applied only once Glide has the drawable, so the default
                                // background shows until then; it may arrive after the view
                                // was unbound.
                                if (rlHomeMain != null) {
                                    rlHomeMain.setBackground(resource);
                                }
                            }
                        });
            } catch (Exception e) {
                // if any error occurs, nothing will happen, the default image will remain
                Log.e("SC_FOR", "onNewBg: " + e.getMessage());
            }
        }
    }

    /**
     * Runs on each button tap. The request is only built when validation passes, but the keyboard
     * is hidden either way.
     */
    @OnClick(R.id.btnGuessTheAttendance)
    public void guessTheAttendance() {
        // The request map uses "a" to pick the server action and sends the raw field text as the
        // guess, so the server receives exactly what passed validation.
        if (validateFields()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("a", "guess_the_attendance");
            map.put("app_id", "YOUR_APP_ID");
            map.put("match_id", StadiaCacheMain.liveMatchData.getMatch().getId());
            map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            map.put("guess", etAttendanceText.getText().toString());

            // The task gets the application context and the host activity separately: the context
            // for strings, the activity for the progress and result dialogs.
            RestGuessTheAttendanceAsync guessTask = new RestGuessTheAttendanceAsync(mContext, mActivity, map);
            guessTask.setShowDialog(true);
            guessTask.execute();
        }

        // The hide request uses the root view's window token, so it applies to whichever field
        // currently holds the keyboard.
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("SC_FOR", "btnGuessTheAttendance: " + e.getMessage());
        }
    }

    /**
     * Checks run in a fixed order: emptiness first, then the limit, so only one error shows at a
     * time. Example: with maxAttendance 30000, entering "40000" sets the max-attendance text
     * followed by " 30000". A valid entry clears any earlier error.
     */
    boolean validateFields() {
        boolean valid = false;
        if (isEmpty(etAttendanceText)) {
            etAttendanceText.requestFocus();
            attendanceTextWrapper.setError(getString(R.string.attendance_error));
        } else if (exceedsMaxValue(etAttendanceText)) {
            etAttendanceText.requestFocus();
            attendanceTextWrapper.setError(getString(R.string.max_attendance_error) + " " + maxAttendance);
        } else {
            attendanceTextWrapper.setError(null);
            valid = true;
        }
        return valid;
    }

    boolean isEmpty(TextInputEditText etText) {
        // TextUtils.isEmpty only checks length, so a single space counts as filled. That space
        // then fails parseInt in exceedsMaxValue and is rejected as over the limit.
        return TextUtils.isEmpty(etText.getText().toString());
    }

    /**
     * Text that cannot be parsed as an int, such as eleven digits, exceeds any limit. For example,
     * with a limit of 30000, "30000" passes, and "30001" and "99999999999" are rejected. The
     * comparison uses the limit's value at click time.
     */
    boolean exceedsMaxValue(TextInputEditText etText) {
        int enteredValue = 0;
        try {
            enteredValue = Integer.parseInt(etText.getText().toString());
        } catch (NumberFormatException nfe) {
            Log.e("SC_FOR", "exceedsMaxValue: " + nfe.getMessage());
            enteredValue = Integer.MAX_VALUE;
        }
        // maxAttendance is written by the limit task on a background thread; a tap before that
        // task succeeds compares against -1.
        return enteredValue > maxAttendance;
    }

    /**
     * Posts one guess and reports the outcome in a dialog. On failure, message holds the text to
     * show; on success, the dialog's OK button rebuilds the layout.
     */
    public class RestGuessTheAttendanceAsync extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog = null;
        private boolean showDialog = false;
        /**
         * Request body built by guessTheAttendance. It is stored separately because
         * doInBackground's own params argument, which shadows this name, is not used.
         */
        private final HashMap<String, String> params;
        private final Activity mActivity;
        private final Context mContext;
        private String message;

        public RestGuessTheAttendanceAsync(Context context, Activity activity, HashMap<String, String> params) {
            mActivity = activity;
            mContext = context;
            this.params = params;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // send the post request
                String resultString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.FAN_EXPERIENCE_URL, this.params, 1, true);
                if (null != resultString && resultString.trim().length() > 0 ) {
                    JSONObject masterObject = new JSONObject(resultString);
                    if (masterObject.has("success") && masterObject.getString("success") != null && "true".equalsIgnoreCase(masterObject.getString("success"))) {
                        return true; // success
                    } else {
                        // A server failure prefers its "message" text, then "error". If neither
                        // key is present, message stays null and the failure dialog shows no text.
                        if (masterObject.has("message") && masterObject.getString("message") != null) {
                            this.message = masterObject.getString("message");
                        } else if (masterObject.has("error") && masterObject.getString("error") != null) {
                            this.message = masterObject.getString("error");
                        }
                        return false;
                    }
                } else {
                    // An empty or blank reply is reported with the generic vote error text.
                    this.message = getString(R.string.vote_error);
                    return false;
                }
            } catch (MalformedURLException me) {
                Log.e("SC_FOR", "RestGuessTheAttendanceAsync1: " + me.getMessage());
            } catch (IOException ioe) {
                Log.e("SC_FOR", "RestGuessTheAttendanceAsync2: " + ioe.getMessage());
            } catch (ParseException pe) {
                Log.e("SC_FOR", "RestGuessTheAttendanceAsync3: " + pe.getMessage());
            } catch (JSONException je) {
                Log.e("SC_FOR", "RestGuessTheAttendanceAsync4: " + je.getMessage());
            } catch (Exception e) {
                Log.e("SC_FOR", "RestGuessTheAttendanceAsync5: " + e.getMessage());
            }
            // Reached only through an exception, which the failure dialog reports with the generic
            // vote error text.
            this.message = mContext.getString(R.string.vote_error);
            return false;
        }

        @Override
        protected void onPreExecute() {
            if (showDialog) {
                // The dialog cannot be cancelled, which blocks further taps until onPostExecute
                // dismisses it.
                dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
                dialog.setMessage(mContext.getString(R.string.loading));
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog exists only when setShowDialog(true) was called before execute,
            // so it is dismissed only if it was created and is still showing.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

            // let us check for an error message and display
            if (result) {
                // success
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(getString(R.string.vote_success))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // reset the layout to show the results of what was expected
                                buildLayout();
                            }
                        });
                AlertDialog success = builder.create();
                success.show();
            } else {
                // failed
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(message)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel just closes the failure dialog; the entered text stays in
                                // the field for another try.
                                dialog.cancel();
                            }
                        });
                AlertDialog failed = builder.create();
                failed.show();
            }
        }

        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }
    }

    /**
     * Fetches the largest allowed guess into the fragment's maxAttendance. The returned string is
     * ignored; the only visible effect is that field.
     */
    public class RestDataMaxAttendanceAsync extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;
        /**
         * Off by default, so the run started from buildLayout shows no progress dialog.
         */
        private boolean showDialog = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                // create the required parameters
                HashMap<String, String> map = new HashMap<>();
                map.put("a", "guess_the_attendance_max");
                map.put("app_id", "YOUR_APP_ID");

                // send the post request
                String resultString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.FAN_EXPERIENCE_URL, map, 1);
                if (null != resultString && resultString.trim().length() > 0) {
                    JSONObject jsonObject = new JSONObject(resultString);
                    // A reply without "success" makes getString throw; that is caught below, so
                    // maxAttendance keeps its previous value.
                    if (jsonObject.getString("success") != null && "true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        // Only a positive limit replaces the current value. A zero, negative or
                        // missing "max_attendance" leaves it unchanged, which is -1 on first load.
                        if (jsonObject.has("max_attendance") && jsonObject.getInt("max_attendance") > 0) {
                            maxAttendance = jsonObject.getInt("max_attendance");
                        }
                    }
                }
            } catch (MalformedURLException e) {
                Log.e("SC_FOR", "RestDataMaxAttendanceAsync: " + e.getMessage());
            } catch (IOException e) {
                // An I/O failure is also announced on the event bus as a NoInternet event, so
                // other subscribers can react to lost connectivity.
                BusProvider.getInstance().post(new NoInternet(true));
                Log.e("SC_FOR", "RestDataMaxAttendanceAsync: " + e.getMessage());
            } catch (Exception e) {
                Log.e("SC_FOR", "RestDataMaxAttendanceAsync: " + e.getMessage());
            }
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            if (showDialog) {
                dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
                dialog.setMessage(mActivity.getString(R.string.loading));
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }
    }

    /**
     * Asks whether this customer may still guess for the current match, and fetches the guess
     * already stored. onPostExecute then shows either the entry form or the stored guess, never
     * both.
     */
    public class RestDataAttendancePredictionAsync extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;
        /**
         * On by default, so the run started from buildLayout shows a blocking loading dialog.
         */
        private boolean showDialog = true;
        /**
         * Shown as the stored guess when guessing is closed and the server sent no non-empty
         * "attendance_guess".
         */
        private String attendance = "-1";
        /**
         * Defaults to false, so any failed or incomplete reply hides the entry form and shows the
         * stored guess (or "-1").
         */
        private boolean allow_gta = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                // create the required parameters
                HashMap<String, String> map = new HashMap<>();
                map.put("a", "guess_the_attendance_check");
                map.put("app_id", "YOUR_APP_ID");
                map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
                // The match id is read on the background thread. Missing live match data ends up
                // in the generic catch below, which leaves both defaults in place.
                map.put("match_id", StadiaCacheMain.liveMatchData.getMatch().getId());

                // send the post request
                String resultString = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.FAN_EXPERIENCE_URL, map, 1);
                if (null != resultString && resultString.trim().length() > 0) {
                    JSONObject jsonObject = new JSONObject(resultString);
                    if (jsonObject.getString("success") != null && "true".equalsIgnoreCase(jsonObject.getString("success"))) {
                        // getString coerces a nested object to its JSON text, so "data" is parsed
                        // the same way whether the server sends an object or a JSON string.
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                        if (jsonData.has("attendance_guess") && !jsonData.getString("attendance_guess").equals("")) {
                            attendance = jsonData.getString("attendance_guess");
                        }
                        // getBoolean accepts a JSON boolean or the strings "true"/"false". Any
                        // other value throws, and allow_gta keeps false.
                        if (jsonData.has("allow_gta")) {
                            allow_gta = jsonData.getBoolean("allow_gta");
                        }
                    }
                }
            } catch (MalformedURLException e) {
                Log.e("SC_FOR", "RestDataAttendancePredictionAsync: " + e.getMessage());
            } catch (IOException e) {
                BusProvider.getInstance().post(new NoInternet(true));
                Log.e("SC_FOR", "RestDataAttendancePredictionAsync: " + e.getMessage());
            } catch (Exception e) {
                Log.e("SC_FOR", "RestDataAttendancePredictionAsync: " + e.getMessage());
            }
            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            if (showDialog) {
                dialog = new ProgressDialog(mActivity, ProgressDialog.THEME_HOLO_LIGHT);
                dialog.setMessage(mActivity.getString(R.string.loading));
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Each view is checked for null because ButterKnife clears the fields if the view was
            // destroyed while the request ran.
            if (!allow_gta) {
                if (attendanceTextWrapper != null) attendanceTextWrapper.setVisibility(View.GONE);
                if (btnGuessTheAttendance != null) btnGuessTheAttendance.setVisibility(View.GONE);
                if (tvGuessedAttendance != null) tvGuessedAttendance.setVisibility(View.VISIBLE);
                if (tvGuessedAttendanceText != null) tvGuessedAttendanceText.setVisibility(View.VISIBLE);
                // The stored guess is set only in the closed branch; the open branch just hides
                // it.
                if (tvGuessedAttendance != null) tvGuessedAttendance.setText(attendance);
            } else {
                // When guessing is open, the stored guess and its label are hidden, so a new guess
                // does not show beside an old one.
                if (attendanceTextWrapper != null) attendanceTextWrapper.setVisibility(View.VISIBLE);
                if (btnGuessTheAttendance != null) btnGuessTheAttendance.setVisibility(View.VISIBLE);
                if (tvGuessedAttendance != null) tvGuessedAttendance.setVisibility(View.GONE);
                if (tvGuessedAttendanceText != null) tvGuessedAttendanceText.setVisibility(View.GONE);
            }
        }

        /**
         * Must be called before execute to matter, because onPreExecute reads the flag when the
         * task starts.
         */
        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }
    }
}
