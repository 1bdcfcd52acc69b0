/*
 * Writes the given games into calendar calId through the CalendarContract provider on a worker
 * thread, then reports a single Boolean through CalendarAddData. Each game becomes an event that
 * starts at its unix time and lasts two hours, in StadiaSettings.DATE_TIMEZONE. The loop stops at
 * the first failed insert, and events already written stay in the calendar. Writing requires the
 * calendar write permission; a SecurityException or any other exception is logged and reported as
 * false.
 */
package com.ixvorix.stvv.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.util.Log;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CalendarAddData;
import com.ixvorix.stvv.rest.bean.ScheduleData;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.util.ArrayList;

/**
 * Puts one event for each upcoming game into the given calendar, then posts CalendarAddData.
 */
public class RestDataAddToCalendar extends AsyncTask<String, Void, Boolean> {
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, which is added to the start time to give DTEND.
     */
    private static final long GAME_LENGTH_MILLIS = 2 * 60 * 60 * 1000;
    private final Activity mActivity;
    private final Context mContext;
    private final long calId;
    /**
     * Iterated on the worker thread while the task runs.
     */
    private final ArrayList<ScheduleData> games;
    private boolean showDialog = false;
    private ProgressDialog dialog = null;

    public RestDataAddToCalendar(Activity activity, Context context, long calId, ArrayList<ScheduleData> games) {
        this.mActivity = activity;
        this.mContext = context;
        this.calId = calId;
        this.games = games;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mContext.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            ContentResolver cr = mContext.getContentResolver();
            for (ScheduleData game : games) {
                // Converts seconds to the milliseconds that CalendarContract expects, e.g.
                // "1700000000" gives 1700000000000.
                long start = Long.parseLong(game.getUnixtime()) * 1000;
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.CALENDAR_ID, calId);
                values.put(CalendarContract.Events.TITLE, game.getHomeName() + " - " + game.getGuestName());
                values.put(CalendarContract.Events.EVENT_LOCATION, game.getVenue() + ", " + game.getVenue_city());
                values.put(CalendarContract.Events.DTSTART, start);
                values.put(CalendarContract.Events.DTEND, start + GAME_LENGTH_MILLIS);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, StadiaSettings.DATE_TIMEZONE);
                // insert returns null when the provider rejects the row; the task then returns
                // false and leaves earlier events in place.
                if (cr.insert(CalendarContract.Events.CONTENT_URI, values) == null) {
                    return false;
                }
            }
            // An empty games list also reports true.
            return true;
        } catch (Exception e) {
            Log.e("SC_FOR", "RestDataAddToCalendar: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // result is never null here, because doInBackground returns true or false on every path.
        BusProvider.getInstance().post(new CalendarAddData(result));
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
