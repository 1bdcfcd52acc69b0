/*
 * Drives the match schedule under Robolectric. Every test opens StadiaHome on the matches menu
 * position, waits for the sticky-header games list, lays it out so rows exist, and finds rows by
 * their home and away team text. From there the tests follow clicks into the match centre and the
 * ticket shop and export upcoming games to the fake calendar provider. They also check the
 * snackbar messages for no upcoming games, refused calendar permission and no network. The list
 * field is reassigned whenever the schedule returns from the back stack, because its old view is
 * gone.
 */
package com.ixvorix.stvv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.rest.adapter.GamesAdapterSticky;
import com.ixvorix.stvv.utils.StadiaSettings;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.zakariya.stickyheaders.SectioningAdapter;

public class GamesFragmentTest extends AppTestCase {
    private StadiaHome home;
    private RecyclerView list;

    /**
     * Opens the home screen directly on the schedule, then reuses backToSchedule to wait for the
     * list and its adapter and to store the list.
     */
    private void openSchedule() throws Exception {
        android.content.Intent intent = new android.content.Intent(app(), StadiaHome.class)
                .putExtra(StadiaHome.FRAGMENT_POSITION_PARAM, StadiaSettings.MATCHES_MENU_POSITION);
        home = open(StadiaHome.class, intent);
        backToSchedule();
    }

    /** Waits for the schedule's list (a new one after the schedule comes back from the back stack). */
    private void backToSchedule() throws Exception {
        home.getSupportFragmentManager().popBackStackImmediate();
        // Waits for the adapter as well as the view, since the tests read item counts and bind
        // rows through it.
        waitFor(() -> home.findViewById(R.id.rvGames) != null
                && ((RecyclerView) home.findViewById(R.id.rvGames)).getAdapter() != null);
        list = home.findViewById(R.id.rvGames);
    }

    /**
     * Idles the main looper first so that fragment transactions started by a click have run before
     * the container is read.
     */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The row of a game, by its home and away team. */
    private View row(String homeTeam, String awayTeam) {
        // Searches only attached children, so nothing is found until layOut has given the list a
        // size; a miss fails the test and names both teams.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView home = child.findViewById(R.id.tvResultHomeTeam);
            if (home != null && homeTeam.equals(home.getText().toString())
                    && awayTeam.equals(((TextView) child.findViewById(R.id.tvResultAwayTeam)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + homeTeam + " - " + awayTeam);
    }

    private void layOut() {
        // Gives the list a tall exact size so that the rows the tests look up are attached at the
        // same time; the idle then runs work posted during layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleShowsMonthsWithGamesAndResultsAndScrollsToTheLastPlayed() throws Exception {
        openSchedule();
        assertEquals("Matches", home.getSupportActionBar().getTitle().toString());
        // Month headers count as items too, so the item count must exceed the five games.
        int games = 5;
        assertTrue(list.getAdapter().getItemCount() > games);
        // A positive offset before any manual scroll shows that the list was moved to the last
        // played game.
        assertTrue(list.computeVerticalScrollOffset() > 0);
        layOut();
        View result = row("Valley Rovers", "Riverside United");
        assertEquals("0-3", ((TextView) result.findViewById(R.id.tvResultScoreFT)).getText().toString());
        assertEquals("(0-1)", ((TextView) result.findViewById(R.id.tvResultScoreHT)).getText().toString());
        // A played game shows its scores and the match centre link, while a future game shows " -
        // " and the buy tickets button.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tvMatchCenter).getVisibility());
        View future = row("Riverside United", "Port Town");
        assertEquals(" - ", ((TextView) future.findViewById(R.id.tvResultScoreFT)).getText().toString());
        assertEquals(View.VISIBLE, future.findViewById(R.id.btnBuyTickets).getVisibility());

        // A cup game's row, reused for a game with neither logo nor cup, shows no logos.
        View cup = row("Valley Rovers", "Riverside United");
        ImageView cupLogo = cup.findViewById(R.id.ivResultHomeLogo);
        waitFor(() -> cupLogo.getDrawable() != null);
        // The date view's tag holds "section;item" for its game. The two numbers address that game
        // in onBindItemViewHolder, whose last argument, 0, is the item type.
        String[] at = row("Riverside United", "Harbour City").findViewById(R.id.tvResultDate).getTag().toString().split(";");
        ((GamesAdapterSticky) list.getAdapter()).onBindItemViewHolder((SectioningAdapter.ItemViewHolder) list.getChildViewHolder(cup),
                Integer.parseInt(at[0]), Integer.parseInt(at[1]), 0);
        assertNull(cupLogo.getDrawable());
        assertNull(((ImageView) cup.findViewById(R.id.ivResultAwayLogo)).getDrawable());
    }

    @Test
    public void gameOpensItsMatchCentreAndBuyTicketsOpensTheSales() throws Exception {
        openSchedule();
        layOut();
        // Clicking a played game's row replaces the schedule with the match centre for that game.
        row("Riverside United", "Harbour City").performClick();
        MatchCenterFragment centre = (MatchCenterFragment) shown();
        assertEquals("Harbour City", ((TextView) centre.getView().findViewById(R.id.tvMcAwayTeam)).getText().toString());
        assertEquals("2-1", ((TextView) centre.getView().findViewById(R.id.tvMcScore)).getText().toString());
        // Popping the match centre rebuilds the list view, so layOut must run again before rows
        // can be found.
        backToSchedule();
        layOut();
        row("Riverside United", "Port Town").findViewById(R.id.btnBuyTickets).performClick();
        ShoppingFragment open = (ShoppingFragment) shown();
        waitFor(() -> shadowOf((android.webkit.WebView) open.getView().findViewById(R.id.wvShopping)).getLastLoadedUrl() != null);
        // The shop loads the tickets page with this game's id as the match parameter.
        assertEquals(server.base() + "files/tickets.html?match=m4",
                shadowOf((android.webkit.WebView) open.getView().findViewById(R.id.wvShopping)).getLastLoadedUrl());
        backToSchedule();
        layOut();
        // For this game, the test expects the shop to show its closed notice rather than loading a
        // page.
        row("Riverside United", "Lake FC").findViewById(R.id.btnBuyTickets).performClick();
        ShoppingFragment closed = (ShoppingFragment) shown();
        waitFor(() -> closed.getView().findViewById(R.id.tvShoppingClosed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void menuExportsTheUpcomingGamesIntoANewCalendar() throws Exception {
        // Registering the provider runs its onCreate, which clears the static lists, so it must
        // come before the calendars are seeded.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues old = new ContentValues();
        // Calendar 1 carries the app's calendar name exactly, while calendar 5 only contains it
        // after a prefix; the assertions below check that only the exact match is replaced.
        old.put(CalendarContract.Calendars._ID, 1L);
        old.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, app().getString(R.string.new_calendar_name));
        FakeCalendarProvider.calendars.add(old);
        ContentValues mine = new ContentValues();
        mine.put(CalendarContract.Calendars._ID, 5L);
        mine.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "My " + app().getString(R.string.new_calendar_name));
        FakeCalendarProvider.calendars.add(mine);
        // Granting both calendar permissions up front lets the export run without a permission
        // request.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        openSchedule();
        // The schedule comes back from the back stack with a new view and still hears the export.
        layOut();
        row("Riverside United", "Harbour City").performClick();
        backToSchedule();
        Fragment games = shown();
        // The menu click goes to the fragment found after returning, not to the one shown first.
        games.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_fixtures));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app().getString(R.string.fixtures_added) + " " + app().getString(R.string.new_calendar_name),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The app's earlier calendar is replaced; the user's own stays.
        assertEquals(2, FakeCalendarProvider.calendars.size());
        // Deleting calendar 1 leaves the user's calendar at index 0, and the new calendar is
        // appended after it with _id 2 under the provider's size-plus-one rule.
        assertEquals(mine, FakeCalendarProvider.calendars.get(0));
        // The export writes two events, and the first one, titled by home and away team, belongs
        // to the newly inserted calendar.
        assertEquals(2, FakeCalendarProvider.events.size());
        assertEquals("Riverside United - Port Town", FakeCalendarProvider.events.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(FakeCalendarProvider.calendars.get(1).getAsLong(CalendarContract.Calendars._ID),
                FakeCalendarProvider.events.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));
    }

    @Test
    public void exportSaysWhenNoGameIsUpcomingOrThePermissionIsRefused() throws Exception {
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        // Rewrites every match in the server state with negative day values (-10 for the first,
        // -11 for the second, and so on) plus full-time and half-time scores, so that no game
        // counts as upcoming.
        JSONArray matches = server.state.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            matches.getJSONObject(i).put("days", -10 - i).put("score", "1-0").put("ht", "0-0");
        }
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        openSchedule();
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_add_fixtures));
        waitFor(() -> app().getString(R.string.no_fixtures).equals(snackbarText(home)));

        // With read access denied, the export asks for permission. The test then feeds the denial
        // back through the activity's result callback, using the fragment's request code, as the
        // system would after the user refuses.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.READ_CALENDAR);
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_add_fixtures));
        home.onRequestPermissionsResult(GamesFragment.MY_PERMISSIONS_REQUEST_READ_CALENDAR,
                new String[]{Manifest.permission.READ_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> app().getString(R.string.get_cal_not_ok).equals(snackbarText(home)));
    }

    @Test
    public void offlineShowsNoInternetAccess() throws Exception {
        // A null active network makes the device look offline before the schedule opens.
        shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openSchedule();
        waitFor(() -> app().getString(R.string.no_internet_access).equals(snackbarText(home)));
    }
}
