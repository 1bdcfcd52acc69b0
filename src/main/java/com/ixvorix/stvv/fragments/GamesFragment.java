/*
 * Loads the stadium schedule from a JSON endpoint on a background task and groups the fixtures
 * into month sections for a sticky-header RecyclerView. It also copies future fixtures into a
 * device calendar. onResume starts RestDataScheduleAsync when no grouped data is held, and the
 * task's onPostExecute calls buildLayout to install a fresh adapter; later resumes reuse the held
 * groups. The calendar path runs addFixtures, recreateAppCalendar, addFixturesToCalendar and
 * addCalendarFixtures in that order. It pauses at each missing permission and resumes in
 * onRequestPermissionsResult, reached through onPermissionReceived. The fields calId, games and
 * calendarName carry state between these steps, and scrollSections and scrollItems, counted while
 * parsing, drive the one-time scroll in scrollToLastMatch.
 */
package com.ixvorix.stvv.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CalendarAddData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.PermissionBean;
import com.ixvorix.stvv.rest.RestDataAddToCalendar;
import com.ixvorix.stvv.rest.adapter.GamesAdapterSticky;
import com.ixvorix.stvv.rest.bean.GamesGrupaBean;
import com.ixvorix.stvv.rest.bean.ScheduleData;
import com.ixvorix.stvv.utils.FormatUtils;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaSettings;
import com.ixvorix.stvv.utils.WiFiUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Shows the schedule grouped by month in a sticky-header list and copies upcoming fixtures into a
 * device calendar that the app creates itself. It registers on the Otto bus in onCreateView
 * and unregisters in onDestroyView.
 */
public class GamesFragment extends Fragment {

    /**
     * Set from getActivity() in onAttach and used for permission checks, the content resolver and
     * dialogs, so the calendar and loading code assume the fragment is attached.
     */
    private Activity mActivity = null;
    private Context mContext = null;
    /**
     * These request codes tell the two permission callbacks apart in onRequestPermissionsResult;
     * they must be positive or onPermissionReceived drops the result.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CALENDAR = 50025;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 50026;
    /**
     * Id of the calendar made by recreateAppCalendar, where 0 means none was made or the last
     * attempt failed. It is kept in a field so that the WRITE_CALENDAR callback can reuse it
     * without rebuilding the calendar.
     */
    private long calId = 0;
    /**
     * Set by addCalendar and appended to the message of the result dialog in onFixturesAdded.
     */
    private String calendarName = "";
    /**
     * Passed as the account name to recreateAppCalendar, where only whether it is null changes the
     * outcome.
     */
    private String email = "";
    private String appName = "";
    /**
     * Display name that marks the app's own calendar: recreateAppCalendar deletes calendars with
     * exactly this name, and addCalendar gives it to the new one.
     */
    private String newCalDispName = "";

    private View rootView = null;
    private Unbinder unbinder;
    @BindView(R.id.rvGames) RecyclerView rvGames;
    @BindView(R.id.rlGames) RelativeLayout rlGames;
    @BindView(R.id.empty_games) TextView tvEmpty;

    private StickyHeaderLayoutManager mLayoutManager = null;

    /**
     * Month sections handed to the adapter. The background task fills it and onDestroyView sets it
     * to null; onResume refetches whenever it is null or empty.
     */
    private ArrayList<GamesGrupaBean> dataGrouped = new ArrayList<>();
    /**
     * Holds only fixtures whose "finished" value is FUTURE; this list, not dataGrouped, is what
     * gets written to the calendar. Each successful parse replaces it with a new list.
     */
    private ArrayList<ScheduleData> games = new ArrayList<>();
    /**
     * Set from scrollIndex after parsing, which equals past sections plus past games minus one, or
     * -1 when nothing lies in the past.
     */
    private int showDefaultPosition = -1;
    private AlertDialog alertAddFixtures = null;

    /**
     * scrollSections counts month sections whose first game is past, and scrollItems counts past
     * games starting from -1. scrollToLastMatch turns both into a pixel offset, and scrolled
     * limits that to once per fragment instance.
     */
    private int scrollSections = 0;
    private int scrollItems = -1;
    private boolean scrolled = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = getActivity();
        this.mContext = context;
        // Both strings are read at attach time because the calendar code needs them whether or not
        // a view exists.
        this.appName = context.getResources().getString(R.string.app_name);
        this.newCalDispName = mContext.getResources().getString(R.string.new_calendar_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        // Registering here pairs with the unregister in onDestroyView, so the PermissionBean and
        // CalendarAddData subscribers, which show snackbars or dialogs, run only while a view
        // exists.
        BusProvider.getInstance().register(this);

        // Fixed size lets the RecyclerView skip measuring itself again when the adapter's contents
        // change.
        rvGames.setHasFixedSize(true);
        mLayoutManager = new StickyHeaderLayoutManager();
        rvGames.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The casts fail under any other host activity, and the action bar may be missing; such
        // exceptions are swallowed so that setting the title never stops onResume.
        try {
            ((AppCompatActivity) getActivity()).
                    getSupportActionBar().
                    setTitle(R.string.title_section_matches);
            ((StadiaHome) this.mActivity).setmTitle(getString(R.string.title_section_matches));
        } catch (Exception ignored) {
        }

        // Being offline only triggers a warning and the fetch below still runs. If the Snackbar
        // cannot be made from rootView, a Toast is shown instead.
        if (!WiFiUtils.isOnline(mContext, false)) {
            try {
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(mActivity, getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }

        // The first resume, or any resume after onDestroyView cleared the list, loads from the
        // network; otherwise the held groups are shown again without a request. An empty server
        // reply also leaves the list empty, so each later resume fetches again.
        if (dataGrouped == null || dataGrouped.size() <= 0) {
            this.dataGrouped = new ArrayList<>();
            RestDataScheduleAsync restDataScheduleAsync = new RestDataScheduleAsync();
            restDataScheduleAsync.execute("");
        } else {
            buildLayout();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.games, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add_fixtures) {
            addFixtures();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addFixtures() {
        // Without READ_CALENDAR, the request is made through ActivityCompat on the activity, so
        // the answer reaches the activity's callback and arrives here only as a PermissionBean on
        // the bus. With the permission, the calendar is rebuilt and the flow continues at once.
        if (ContextCompat.checkSelfPermission(this.mActivity,
                Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.mActivity,

                    new String[]{Manifest.permission.READ_CALENDAR},

                    MY_PERMISSIONS_REQUEST_READ_CALENDAR);

        } else {
            // Each tap replaces the previous app calendar with a new one before any fixtures are
            // written.
            this.calId = recreateAppCalendar(this.email);
            addFixturesToCalendar();
        }
    }

    private void addFixturesToCalendar() {
        // A calId of 0 comes from a failed recreateAppCalendar, such as one that hit a
        // SecurityException, and ends in the invalid-calendar message.
        if (this.calId > 0) {
            // Runtime permissions exist only from Android M on. On older releases WRITE_CALENDAR
            // is granted at install, so fixtures go straight to the calendar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this.mActivity,
                        Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this.mActivity,
                            new String[]{Manifest.permission.WRITE_CALENDAR},
                            MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
                } else {
                    addCalendarFixtures(this.calId);
                }
            } else {
                addCalendarFixtures(this.calId);
            }
        } else {
            Snackbar.make(rootView, getString(R.string.invalid_calendar), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes every visible calendar whose display name is newCalDispName and inserts a new one,
     * returning the new id. Any exception, including a missing permission, returns 0.
     */
    private long recreateAppCalendar(String account_name) {
        try {
            String[] projection = new String[]{CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.OWNER_ACCOUNT};

            ContentResolver cr = this.mActivity.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            // Only visible calendars are scanned, so a hidden calendar with the app's name is not
            // deleted.
            String selection = "visible = 1";
            Cursor cur = cr.query(uri, projection, selection, null, null);

            // remove calendars previously created by the app before creating a new one
            while (cur.moveToNext()) {
                long calID = cur.getLong(0);
                String cal_disp_name = cur.getString(2);
                // Only a calendar with exactly this name is the app's own; a user's calendar whose
                // name merely includes it stays.
                if (this.newCalDispName.equals(cal_disp_name)) {
                    Uri deleteUri = CalendarContract.Calendars.CONTENT_URI;
                    cr.delete(deleteUri, ("_id=" + (calID)), null);
                }
            }
            cur.close();

            // A null account name is passed on as null; any other value is replaced by appName,
            // which then serves as both account name and owner of the new calendar.
            if (account_name == null) {
                return addCalendar(cr, account_name);
            } else {
                return addCalendar(cr, this.appName);
            }
        } catch (SecurityException se) {
            Log.e("SC_FOR", "recreateAppCalendar: " + se.getMessage());
            return 0;
        } catch (Exception e) {
            Log.e("SC_FOR", "recreateAppCalendar: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Inserting a calendar is done in sync-adapter mode, so CALLER_IS_SYNCADAPTER, account name
     * and account type go in the URI and must match the values in cv. If insert returns null, the
     * parse throws, and recreateAppCalendar turns that into 0.
     */
    public long addCalendar(ContentResolver cr, String account_name) {
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Calendars.ACCOUNT_NAME, account_name);
        cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        this.calendarName = this.newCalDispName;
        cv.put(CalendarContract.Calendars.NAME, this.newCalDispName);
        cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, this.newCalDispName);
        cv.put(CalendarContract.Calendars.CALENDAR_COLOR, this.mContext.getResources().getColor(R.color.base_color));
        cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, account_name);
        cv.put(CalendarContract.Calendars.VISIBLE, 1);
        cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account_name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL")
                .build();
        Uri result = cr.insert(calendarUri, cv);
        // The URI of the new row ends in its _id, so parsing the last path segment as a long
        // yields the calendar id; for example, a URI ending in /17 gives 17.
        return Long.valueOf(result.getLastPathSegment());
    }

    private boolean addCalendarFixtures(long calId) {
        // When no future fixtures were parsed, or the schedule has not loaded yet, a message is
        // shown instead of starting the write.
        if (this.games.size() > 0) {
            RestDataAddToCalendar restDataAddToCalendar = new RestDataAddToCalendar(mActivity, mContext, calId, this.games);
            restDataAddToCalendar.setShowDialog(true);
            restDataAddToCalendar.execute("");
        } else {
            Snackbar.make(rootView, getString(R.string.no_fixtures), Snackbar.LENGTH_LONG).show();
        }
        // The result is always false, and neither caller reads it.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Reached through onPermissionReceived. Only the first grant result is checked, because
        // each request asks for a single permission.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CALENDAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The flow resumes where addFixtures stopped, and addFixturesToCalendar may
                    // now ask for WRITE_CALENDAR, whose answer comes back through the second case.
                    this.calId = recreateAppCalendar(this.email);
                    addFixturesToCalendar();
                } else {
                    // PERMISSION DENIED
                    Snackbar.make(rootView, R.string.get_cal_not_ok, Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This reuses the calId stored before the WRITE_CALENDAR request, so the
                    // calendar is not deleted and created a second time.
                    addCalendarFixtures(this.calId);
                } else {
                    // PERMISSION DENIED
                    Snackbar.make(rootView, R.string.get_cal_not_ok, Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Subscribe
    public void onPermissionReceived(PermissionBean permissionBean) {
        // Events without a positive code or without arrays are dropped. Codes that match neither
        // case pass through the switch with no effect.
        if (permissionBean.getRequestCode() > 0 &&
                permissionBean.getGrantResults() != null &&
                permissionBean.getPermissions() != null) {
            onRequestPermissionsResult(permissionBean.getRequestCode(),
                    permissionBean.getPermissions(),
                    permissionBean.getGrantResults());
        }
    }

    @Subscribe
    public void onFixturesAdded(CalendarAddData data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (data.isResult()) {
            // calendarName is set only inside addCalendar, so the dialog names the calendar made
            // by the latest rebuild.
            builder.setMessage(getString(R.string.fixtures_added) + " " + this.calendarName);
        } else {
            builder.setMessage(getString(R.string.fixtures_added_error) + " " + this.calendarName);
        }
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter was given this fragment, so detaching it lets the adapter go together with
        // the destroyed view.
        if(rvGames != null) rvGames.setAdapter(null);

        // unbind sets the bound views to null, which buildLayout and scrollToLastMatch check for,
        // so a task that finishes after this point changes nothing on screen.
        unbinder.unbind();
        rootView = null;
        // Clearing the groups makes the next onResume fetch again, and buildLayout skips its work
        // while the list is null.
        dataGrouped = null;
        // Otto throws when asked to unregister an object it does not hold, so that case is only
        // logged.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e("SC_FOR", "GamesFragment: " + e.getMessage());
        }
    }

    private void buildLayout() {
        if (rvGames != null && dataGrouped != null) {
            if (tvEmpty != null) {
                // The empty message appears only when there are no groups and the list shows no
                // child views; in every other case it is hidden.
                if (dataGrouped.size() == 0 && rvGames.getChildCount() == 0) {
                    tvEmpty.setText(mActivity.getString(R.string.games_empty));
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
            }
            // A new adapter is built on every call, so each resume with held data rebinds the
            // whole list.
            GamesAdapterSticky gamesAdapterSticky = new GamesAdapterSticky(getActivity(), mContext, dataGrouped, this);
            rvGames.setAdapter(gamesAdapterSticky);
        }
    }

    /**
     * Scrolls by scrollSections times sectionsHeight plus scrollItems times itemHeight. For
     * example, two past months and five past games give scrollSections 2 and scrollItems 4; with
     * 60 and 120 pixel rows, that is 2*60 + 4*120 = 600 pixels.
     */
    public void scrollToLastMatch(int sectionsHeight, int itemHeight) {
        if (!this.scrolled) {
            if (rvGames != null) {
                // scrolled is set only once a view exists, so a call made without one can still
                // scroll later; after the first scroll, every further call does nothing.
                this.scrolled = true;
                rvGames.scrollBy(0, this.scrollSections * sectionsHeight + this.scrollItems * itemHeight);
            }
        }
    }

    public class RestDataScheduleAsync extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        private boolean showDialog = true;

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            JSONObject jsonObject = null;
            // Without a schedule URL no request is made and the task returns "Invalid Url", but
            // onPostExecute ignores the result string either way.
            if (HttpUtilsLinks.SCHEDULE_URL != null) {
                try {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("a", "schedule");
                    params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
                    params.put("show_tickets", StadiaSettings.hasTicketing ? "Y" : "N");
                    params.put("app_id", "YOUR_APP_ID");
                    params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

                    result = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.SCHEDULE_URL, params, 1);

                    // A null or blank reply leaves dataGrouped empty, so buildLayout can show the
                    // empty message.
                    if (result != null && result.trim().length() > 0) {
                        jsonObject = new JSONObject(result);
                        // A missing success key throws a JSONException, which the generic handler
                        // below catches, so no groups are added.
                        if (jsonObject.getString("success") != null && "true".equalsIgnoreCase(jsonObject.getString("success"))) {
                            JSONObject item;
                            JSONArray data = jsonObject.getJSONArray("data");
                            GamesGrupaBean grupa = null;
                            String currentDateMonth = "";
                            int scrollIndex = -1;
                            // games is replaced before the loop, so only fixtures from this reply
                            // end up in the calendar.
                            games = new ArrayList<>();
                            // Items are grouped in server order: a new section starts whenever the
                            // month key differs from the previous item's. So Jan, Jan, Feb gives
                            // two sections, while Jan, Feb, Jan gives three.
                            for (int m = 0; m < data.length(); m++) {
                                try {
                                    // A JSONException for one item skips only that item. Any other
                                    // exception, such as a non-numeric unixtime in parseLong,
                                    // leaves the whole loop, so the pending section is lost and
                                    // showDefaultPosition is not set.
                                    ScheduleData game = new ScheduleData((JSONObject) data.get(m), mContext);

                                    item = (JSONObject) data.get(m);

                                    if (item.has("finished") && item.getString("finished") != null && item.getString("finished").equals("FUTURE")) {
                                        games.add(game);
                                    }

                                    if (!currentDateMonth.equals(game.getDateMonth())) { // assign games grouped by month
                                        // A finished section is added only when the next month
                                        // starts; the last section is added after the loop ends.
                                        if (grupa != null) dataGrouped.add(grupa);
                                        grupa = new GamesGrupaBean();
                                        // unixtime is in seconds, so it is multiplied by 1000 for
                                        // the millisecond-based formatter that builds the section
                                        // title.
                                        grupa.setMonth(FormatUtils.getDateLocal((Long.parseLong(game.getUnixtime()) * 1000), "MMMM yyyy"));
                                        currentDateMonth = game.getDateMonth();
                                        if ((game.getUnixtime() != null) && (!game.getUnixtime().equals(""))) {
                                            Date dateGame = FormatUtils.getLocalizedDatetime(Long.valueOf(game.getUnixtime()));
                                            Date date = new Date();
                                            // A month counts as past when its first game's time is
                                            // before now, and each such month adds one to both
                                            // scrollSections and scrollIndex.
                                            if (date.after(dateGame)) {
                                                scrollIndex++;
                                                scrollSections++;
                                            }
                                        }
                                    }
                                    grupa.getGames().add(game);// assign each game to his month group

                                    if ((game.getUnixtime() != null) && (!game.getUnixtime().equals(""))) {// mark position of last game played
                                        Date dateGame = FormatUtils.getLocalizedDatetime(Long.valueOf(game.getUnixtime()));
                                        Date date = new Date();
                                        // Every past game adds one to scrollItems, which starts at
                                        // -1; three past games therefore give 2.
                                        if (date.after(dateGame)) {
                                            scrollIndex++;
                                            scrollItems++;
                                        }
                                    }

                                } catch (JSONException e) {
                                    Log.e("SC_FOR", "RestDataScheduleAsync: " + e.getMessage());
                                }
                            }

                            if (grupa != null) dataGrouped.add(grupa);
                            // For example, two past months with five past games give 2 + 5 - 1 =
                            // 6.
                            showDefaultPosition = scrollIndex;

                        }
                    }
                } catch (MalformedURLException e) {
                    Log.e("SC_FOR", "RestDataScheduleAsync: " + e.getMessage());
                } catch (IOException e) {
                    // An IOException is treated as lost connectivity, so it posts NoInternet(true)
                    // on the bus before it is logged.
                    BusProvider.getInstance().post(new NoInternet(true));
                    Log.e("SC_FOR", "RestDataScheduleAsync: " + e.getMessage());
                } catch (Exception e) {
                    Log.e("SC_FOR", "RestDataScheduleAsync: " + e.getMessage());
                }
                return "Executed";
            }
            return "Invalid Url";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed only while the activity is not finishing.
            if (!mActivity.isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // buildLayout runs whatever the outcome, and its null checks cover a view that was
            // already destroyed.
            buildLayout();

        }

        @Override
        protected void onPreExecute() {
            // setShowDialog takes effect only before execute. The schedule load keeps the default,
            // so it always shows a non-cancelable dialog that blocks the screen.
            if (showDialog) {
                dialog = new ProgressDialog(mActivity, android.app.AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage(mActivity.getString(R.string.loading));
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }
    }

}
