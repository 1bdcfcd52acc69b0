package com.ixvorix.stvv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.rest.adapter.GuessTheAttendanceHistoryAdapter;
import com.ixvorix.stvv.rest.bean.AttendanceData;
import com.ixvorix.stvv.rest.bean.LiveMatchData;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class GuessTheAttendanceTest extends AppTestCase {
    private StadiaHome home;

    @After
    public void noLiveMatch() {
        StadiaCacheMain.liveMatchData = null;
        StadiaCacheMain.gtaSponsorImgFilepath = null;
    }

    private Fragment showGuessForm() {
        home = open(StadiaHome.class, null);
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new GuessTheAttendanceFragment(), "guesstheattendance").commitNow();
        return shown();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void guess(String value) {
        ((TextView) home.findViewById(R.id.etAttendanceText)).setText(value);
        home.findViewById(R.id.btnGuessTheAttendance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String error() {
        CharSequence error = ((TextInputLayout) home.findViewById(R.id.attendanceTextWrapper)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void guessFormChecksTheGuessThenShowsTheStoredOne() throws Exception {
        StadiaCacheMain.liveMatchData = new Gson().fromJson("{\"match\":{\"id\":\"m4\",\"competition\":\"Eredivisie\","
                + "\"home_team_short\":\"RIV\",\"away_team_short\":\"POR\"}}", LiveMatchData.class);
        StadiaCacheMain.gtaSponsorImgFilepath = "https://sponsor.example/gta.png";
        showGuessForm();
        assertEquals("RIV", ((TextView) home.findViewById(R.id.tvMatchHomeTeam)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSponsor).getVisibility());
        waitFor(() -> server.requests.toString().contains("guess_the_attendance_max"));

        guess("");
        assertEquals(home.getString(R.string.attendance_error), error());
        waitFor(() -> {
            guess("40000");
            return (home.getString(R.string.max_attendance_error) + " 30000").equals(error());
        });
        guess("28500");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.vote_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        assertEquals("28500", server.match("m4").getJSONObject("guesses").getString("-1"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.findViewById(R.id.tvGuessedAttendance).getVisibility() == View.VISIBLE);
        assertEquals("28500", ((TextView) home.findViewById(R.id.tvGuessedAttendance)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.btnGuessTheAttendance).getVisibility());
    }

    @Test
    public void withoutALiveMatchTheFormReturnsHome() throws Exception {
        // The form draws the home background on a target that outlives its view; the server has
        // none here, so nothing arrives after the form has left.
        server.state.getJSONObject("sources").remove("background");
        server.state.remove("background");
        showGuessForm();
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void historyRowsShowTheResultOrOpenTheGuessFormForTheCurrentMatch() throws Exception {
        List<AttendanceData> history = new Gson().fromJson("[{\"match\":{\"id\":\"m4\",\"home_team_short\":\"RIV\","
                + "\"guest_team_short\":\"POR\",\"unixtime\":\"1790000000\",\"venue\":\"Riverside\"},\"status\":{}},"
                + "{\"match\":{\"id\":\"m1\",\"home_team_short\":\"RIV\",\"guest_team_short\":\"HAR\",\"unixtime\":\"1780000000\","
                + "\"venue\":\"Riverside\"},\"attendance_guess\":\"27000\",\"status\":{\"attendance\":\"27412\","
                + "\"winner_name\":\"Robin\",\"winner_guess\":\"27400\"}}]", new TypeToken<List<AttendanceData>>() { }.getType());
        home = open(StadiaHome.class, null);
        GuessTheAttendanceHistoryAdapter adapter = new GuessTheAttendanceHistoryAdapter(home, history,
                home.getSupportFragmentManager(), true, "m4");
        FrameLayout parent = new FrameLayout(home);
        GuessTheAttendanceHistoryAdapter.GuessTheAttendanceHistoryViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.tvAttendance).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.btnGuessTheAttendance).getVisibility());

        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tvAttendance).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.llWinner).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.btnGuessTheAttendance).getVisibility());
        assertEquals("27412", ((TextView) row.itemView.findViewById(R.id.tvAttendance)).getText().toString());
        assertEquals(" Robin", ((TextView) row.itemView.findViewById(R.id.tvWinnerName)).getText().toString());

        StadiaCacheMain.liveMatchData = new Gson().fromJson("{\"match\":{\"id\":\"m4\"}}", LiveMatchData.class);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.btnGuessTheAttendance).performClick();
        assertTrue(shown() instanceof GuessTheAttendanceFragment);
    }
}
