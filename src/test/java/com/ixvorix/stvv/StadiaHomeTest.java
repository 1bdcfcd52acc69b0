/*
 * Tests the app's home screen and what it loads from the server in the background: the device's
 * registration, the home sponsor image and background, the update check with its install offer,
 * and extra menu items. It also covers drawer navigation and fragment positions, the web page
 * screen those menu items open, a broadcast that shows a toast, and a no-internet event posted
 * from another thread. openHome starts the activity and idles the looper so the first fragment is
 * attached before shown() reads the container.
 */
package com.ixvorix.stvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.HTML5WebView;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.fragments.HomeFragment;
import com.ixvorix.stvv.fragments.ProfileFragment;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StadiaHomeTest extends AppTestCase {
    private StadiaHome openHome(int position) {
        Intent intent = new Intent(app(), StadiaHome.class);
        // Position 0 adds no extra, so the screen picks its own default, which is the Home
        // fragment.
        if (position != 0) {
            intent.putExtra(StadiaHome.FRAGMENT_POSITION_PARAM, position);
        }
        StadiaHome home = open(StadiaHome.class, intent);
        // Idling commits the fragment transaction. Without it, shown() could see an empty
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment shown(StadiaHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void opensOnHomeWithTheServersBackgroundSponsorAndDeviceId() throws Exception {
        StadiaHome home = openHome(0);
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
        // The device id starts empty. The test waits until the app has one and then checks that
        // the server registered it under devices.
        waitFor(() -> !"".equals(StadiaCacheMain.getDeviceId(app())));
        assertTrue(server.state.getJSONObject("devices").has(StadiaCacheMain.getDeviceId(app())));
        // Both downloads are waited for together: the sponsor image shown in its view, and a
        // non-empty home background file on disk.
        waitFor(() -> ((ImageView) home.findViewById(R.id.ivHomeSponsor)).getDrawable() != null
                && StadiaCacheMain.homeBgFilepath != null && new File(StadiaCacheMain.homeBgFilepath).length() > 0);
        assertEquals("https://sponsor.example/home", StadiaCacheMain.homescreenSponsorImgLink);
        // The sponsor image path comes from the server's TLS address, while the click link is the
        // sponsor's page.
        assertTrue(StadiaCacheMain.homescreenSponsorImgFilepath.startsWith(server.tlsBase()));

        // A welcome screen opened after the home screen also ends up showing its sponsor image.
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        waitFor(() -> ((ImageView) welcome.findViewById(R.id.ivSponsor)).getDrawable() != null);
    }

    @Test
    public void drawerItemsAndMenuPositionsOpenTheirScreens() {
        StadiaHome profile = openHome(StadiaSettings.PROFILE_MENU_POSITION);
        assertTrue(shown(profile) instanceof ProfileFragment);
        assertEquals("Profile", profile.getSupportActionBar().getTitle().toString());
        ((NavigationView) profile.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_drawer_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(profile) instanceof HomeFragment);

        // Position 11 also opens the Home fragment.
        assertTrue(shown(openHome(11)) instanceof HomeFragment);
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedAndOffered() throws Exception {
        // Setting the server's app_version to 40 makes the home screen download the package and
        // start an install with it.
        server.state.put("app_version", 40);
        StadiaHome home = openHome(0);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content URI and finding a size above zero shows that a non-empty file was
        // downloaded and shared.
        try (Cursor apk = app().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(apk.moveToFirst() && apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }

        // The check counts as done: a later home screen does not offer the update again.
        openHome(0);
        // Both home screens in this test talk to the same server, so a single check request means
        // the second one skipped the check.
        assertEquals(1, server.requests.stream().filter(r -> "check".equals(r.optString("a"))).count());
    }

    @Test
    public void extendedMenuItemOpensItsPageWhoseBackKeyLeavesFullScreenVideoFirst() throws Exception {
        StadiaHome home = openHome(0);
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The last drawer item turning into "Fan zone" shows the server's items have been added.
        // The shop item sits just before it.
        waitFor(() -> "Fan zone".equals(menu.getItem(menu.size() - 1).getTitle().toString()));
        MenuItem shop = menu.getItem(menu.size() - 2);
        assertEquals("Club shop", shop.getTitle().toString());
        menu.performIdentifierAction(shop.getItemId(), 0);
        // The item starts a screen whose link extra points at the server's shop page.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(server.base() + "files/shop.html", page.getStringExtra("link"));

        GamesActivity games = open(GamesActivity.class, page);
        HTML5WebView webView = findWeb(games);
        assertEquals(page.getStringExtra("link"), shadowOf(webView).getLastLoadedUrl());
        // The page is paused with the screen and runs again when the screen is back.
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // A custom view with an empty callback puts the web view into full-screen video, just as a
        // page would.
        shadowOf(webView).getWebChromeClient().onShowCustomView(new View(games), () -> { });
        // The first back press is consumed: it leaves full screen and keeps the activity open.
        assertTrue(games.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(webView.inCustomView());
        assertFalse(games.isFinishing());
    }

    private static HTML5WebView findWeb(GamesActivity games) {
        // The content's first child is the screen's layout, and its second child is the web view.
        // Changing that child order breaks this lookup.
        ViewGroup layout = (ViewGroup) ((ViewGroup) games.findViewById(android.R.id.content)).getChildAt(0);
        return (HTML5WebView) layout.getChildAt(1);
    }

    @Test
    public void wifiServicesMessageIsToasted() {
        openHome(0);
        // The toast text comes from the SHOW_TOAST_INFO extra of a broadcast with this action and
        // the default category.
        app().sendBroadcast(new Intent("com.ixvorix.stvv.intent.action.PROCESS_RESPONSE")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(StadiaHome.SHOW_TOAST_INFO, "Disconnected"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noInternetFromABackgroundTaskShowsTheMessage() throws Exception {
        StadiaHome home = openHome(0);
        // The event is posted from a thread other than the main one, and join makes sure the post
        // is done before waiting. The message has to reach the snackbar on the main looper anyway.
        Thread task = new Thread(() -> BusProvider.getInstance().post(new NoInternet(true)));
        task.start();
        task.join();
        waitFor(() -> home.getString(R.string.no_internet_access).equals(snackbarText(home)));
    }
}
