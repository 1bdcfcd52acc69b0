/*
 * Exercises the guess-the-attendance history and form under Robolectric. Each history test opens
 * the home screen, picks the drawer item once it becomes visible, and waits for the history list
 * to reach an expected row count before laying it out. The tests then enter guesses and read the
 * field error, rebind reused holders to other positions, and check the behaviour when the server
 * has no live match. Static cache fields are reset after each test so that a live match cannot
 * leak into the next one.
 */
package com.ixvorix.stvv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.rest.adapter.GuessTheAttendanceHistoryAdapter;
import com.ixvorix.stvv.utils.ProfileUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GuessTheAttendanceTest extends AppTestCase {
    private StadiaHome home;

    @After
    public void noLiveMatch() {
        StadiaCacheMain.liveMatchData = null;
        StadiaCacheMain.gtaSponsorImgFilepath = null;
    }

    /** Opens the history from the drawer item, which the server's fan-experience tabs show. */
    private RecyclerView openHistory(int rows) throws Exception {
        home = open(StadiaHome.class, null);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        waitFor(() -> drawer.getMenu().findItem(R.id.nav_drawer_gta).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_drawer_gta, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = home.findViewById(R.id.rvGuessTheAttendanceHistory);
        // The expected row count also serves as the signal that the server data has arrived.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == rows);
        // Holders exist only for rows placed inside this 480 by 2000 area, and row() depends on
        // them being there.
        history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 480, 2000);
        return history;
    }

    private static View row(RecyclerView history, int position) {
        // Throws a null pointer exception if no holder exists at that position, so the list must
        // be laid out first.
        return history.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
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
    public void liveMatchRowOpensTheFormWhichChecksTheGuessThenShowsTheStoredOne() throws Exception {
        RecyclerView history = openHistory(4);
        assertEquals("Guess the attendance", home.getSupportActionBar().getTitle().toString());
        row(history, 0).findViewById(R.id.btnGuessTheAttendance).performClick();
        assertTrue(shown() instanceof GuessTheAttendanceFragment);
        assertEquals("Riverside United", text(home.getWindow().getDecorView(), R.id.tvMatchHomeTeam));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llSponsor).getVisibility());
        // The maximum allowed guess comes from a separate request, so checks against it only make
        // sense once that request has been sent.
        waitFor(() -> server.requests.toString().contains("guess_the_attendance_max"));

        guess("");
        assertEquals(home.getString(R.string.attendance_error), error());
        // Retries the guess inside the wait because the maximum may still be loading; until it
        // arrives, the error for 40000 may not yet name the 30000 limit.
        waitFor(() -> {
            guess("40000");
            return (home.getString(R.string.max_attendance_error) + " 30000").equals(error());
        });
        // Eleven digits exceed the int range, yet the field still reports the same maximum error.
        guess("12345678901");
        assertEquals(home.getString(R.string.max_attendance_error) + " 30000", error());
        guess("28500");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.vote_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The server stores the accepted guess for match m4 under the key "-1".
        assertEquals("28500", server.match("m4").getJSONObject("guesses").getString("-1"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.findViewById(R.id.tvGuessedAttendance).getVisibility() == View.VISIBLE);
        assertEquals("28500", ((TextView) home.findViewById(R.id.tvGuessedAttendance)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.btnGuessTheAttendance).getVisibility());
    }

    @Test
    public void playedRowsShowTheGuessAttendanceAndClosestGuessAsWinner() throws Exception {
        // The customer id lives in a static field on ProfileUtils and is set before the history
        // opens.
        ProfileUtils.customerId = "1002";
        RecyclerView history = openHistory(4);
        View live = row(history, 0);
        // Row 0 is the live match, so neither the attendance nor the winner shows yet.
        assertEquals(View.GONE, live.findViewById(R.id.tvAttendance).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.llWinner).getVisibility());

        View played = row(history, 1);
        assertEquals(View.VISIBLE, played.findViewById(R.id.llWinner).getVisibility());
        assertEquals(View.GONE, played.findViewById(R.id.btnGuessTheAttendance).getVisibility());
        // A played row shows the user's guess, the real attendance and the closest guesser; the
        // winner fields are expected with a leading space.
        assertEquals("29000", text(played, R.id.tvGuessAttendance));
        assertEquals("27412", text(played, R.id.tvAttendance));
        assertEquals(" Robin Banks", text(played, R.id.tvWinnerName));
        assertEquals(" 27000", text(played, R.id.tvWinnerGuess));
        // Row 2 shows a dash where an attendance number would be.
        assertEquals("-", text(row(history, 2), R.id.tvAttendance));

        // Reused rows: the live row's holder shows a played match whole, and the cup match's
        // holder shows no logos for a match with neither logo nor cup.
        GuessTheAttendanceHistoryAdapter adapter = (GuessTheAttendanceHistoryAdapter) history.getAdapter();
        // Binding position 1 into the live row's holder must switch every view that the live
        // layout hid or showed; otherwise stale visibility would remain.
        adapter.onBindViewHolder((GuessTheAttendanceHistoryAdapter.GuessTheAttendanceHistoryViewHolder) history.findViewHolderForAdapterPosition(0), 1);
        assertEquals(View.VISIBLE, live.findViewById(R.id.tvAttendance).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.llWinner).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.btnGuessTheAttendance).getVisibility());
        GuessTheAttendanceHistoryAdapter.GuessTheAttendanceHistoryViewHolder cup =
                (GuessTheAttendanceHistoryAdapter.GuessTheAttendanceHistoryViewHolder) history.findViewHolderForAdapterPosition(2);
        ImageView cupLogo = cup.itemView.findViewById(R.id.ivMatchHomeLogo);
        // Waiting for the cup logo to load first means the null check after rebinding proves the
        // image was cleared, not merely still loading.
        waitFor(() -> cupLogo.getDrawable() != null);
        adapter.onBindViewHolder(cup, 1);
        assertNull(cupLogo.getDrawable());
        assertNull(((ImageView) cup.itemView.findViewById(R.id.ivMatchAwayLogo)).getDrawable());
    }

    @Test
    public void withoutALiveMatchThereIsNoButtonAndTheFormReturnsHome() throws Exception {
        // Removing the live flag from match m4 leaves three rows and no live match data.
        server.match("m4").remove("live");
        RecyclerView history = openHistory(3);
        assertNull(StadiaCacheMain.liveMatchData);
        assertEquals(View.GONE, row(history, 0).findViewById(R.id.btnGuessTheAttendance).getVisibility());

        // The form draws the home background through Glide; it may arrive after the form has left.
        waitFor(() -> StadiaCacheMain.homeBgFilepath != null);
        // When no live match exists, opening the form makes it hand the container back to the home
        // fragment.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new GuessTheAttendanceFragment(), "guesstheattendance").commitNow();
        assertTrue(shown() instanceof HomeFragment);
        waitFor(() -> ((ImageView) home.findViewById(R.id.ivHomeBg)).getDrawable() != null);
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
    }
}
