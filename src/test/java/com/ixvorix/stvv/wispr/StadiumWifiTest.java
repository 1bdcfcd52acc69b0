/*
 * Tests the stadium WiFi hotspot login with Robolectric shadows of the WiFi and connectivity
 * services. A connectivity broadcast while connected to the stadium SSID starts WISPrLoggerService
 * with the stored RADIUS username. Running it logs in at the test server's hotspot, saves a
 * log-off URL in the default preferences, broadcasts a toast message and posts one notification.
 * WiFiUtils.doLogoutService then starts LogOffService, which logs out and clears the URL. Other
 * tests cover wrong credentials, a gateway without WISPr, a foreign network, and a scan that
 * configures and enables the open stadium network. Services are built by hand and their
 * onHandleIntent runs on the test thread, so each result is there for the next assertion.
 */
package com.ixvorix.stvv.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.utils.StadiaSettings;
import com.ixvorix.stvv.utils.WiFiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Collections;

public class StadiumWifiTest extends AppTestCase {
    /**
     * The SSID that the test server lists as a valid stadium network.
     */
    private static final String STADIUM = "Riverside United WiFi";
    private Application app;
    private WifiManager wifi;

    @Before
    public void wifiOn() throws Exception {
        // These static flags outlive a test, so each test starts with WiFi on, no stadium SSID
        // seen and the welcome notification pending.
        StadiaSettings.hasWiFi = true;
        StadiaHome.hasSwSsid = false;
        StadiaHome.showWelcomeNotification = true;
        // Resets the private static fields of NetworkScanReceiver by reflection: lastCalled to -1
        // and mPreferences to null; the cast boxes -1L so the conditional can also yield null.
        for (String name : new String[]{"lastCalled", "mPreferences"}) {
            Field field = NetworkScanReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("lastCalled") ? (Object) (-1L) : null);
        }
        app = (Application) app();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void wifiOff() {
        // Turns WiFi off again so later tests do not see it on.
        StadiaSettings.hasWiFi = false;
    }

    /**
     * Saves profile 1001 with the RADIUS username and password that the hotspot login sends.
     */
    private void storeProfile(String radiusUser, String radiusPassword) {
        ProfileBean profile = new ProfileBean();
        profile.setId("1001");
        profile.setRadiusUsername(radiusUser);
        profile.setPassword(radiusPassword);
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(app);
        db.addProfile(db.getWritableDatabase(), profile);
        db.close();
    }

    /**
     * Makes the shadows report a completed WiFi connection to the given SSID and an active,
     * connected network of type WiFi.
     */
    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the hotspot login the connectivity receiver started, as the system would. */
    private void runLogger(Intent started) {
        // Builds the service with the started intent and runs its handler directly.
        WISPrLoggerService service = Robolectric.buildService(WISPrLoggerService.class, started).create().get();
        service.onHandleIntent(started);
    }

    /** The message of the last PROCESS_RESPONSE broadcast. */
    private String toast() {
        // Keeps overwriting the message so the last matching broadcast wins; it returns null when
        // none was sent.
        String message = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.ixvorix.stvv.intent.action.PROCESS_RESPONSE".equals(sent.getAction()) && sent.hasExtra(StadiaHome.SHOW_TOAST_INFO)) {
                message = sent.getStringExtra(StadiaHome.SHOW_TOAST_INFO);
            }
        }
        return message;
    }

    private String logOffUrl() {
        // Returns null when no log-off URL is saved.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_logOffUrl), null);
    }

    @Test
    public void stadiumNetworkLogsInAtTheGatewayOnceAndLogsOff() throws Exception {
        storeProfile("r1001", "radius-1001");
        connectTo(STADIUM);
        open(StadiaHome.class, null);
        // StadiaHome is opened before the broadcast, and the main looper is idled so the broadcast
        // is delivered.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WISPrLoggerService.class.getName(), started.getComponent().getClassName());
        assertEquals("r1001", started.getStringExtra(app.getString(R.string.pref_username)));
        // The one broadcast must not start a second login service.
        Intent second = shadowOf(app).getNextStartedService();
        assertTrue("one login a broadcast", second == null || !WISPrLoggerService.class.getName().equals(second.getComponent().getClassName()));

        runLogger(started);
        assertTrue(server.state.getJSONObject("hotspot").getBoolean("online"));
        assertEquals(server.base() + "hotspot/logout", logOffUrl());
        // The toast is the connected_to text followed by a colon and the quoted SSID.
        assertEquals(app.getString(R.string.connected_to) + ": \"" + STADIUM + "\"", toast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, and the welcome flag is cleared.
        assertEquals(1, shadowOf(notifications).size());
        assertFalse(StadiaHome.showWelcomeNotification);

        WiFiUtils.doLogoutService(app, false, false);
        Intent logOff = shadowOf(app).getNextStartedService();
        // Skips any other started services until the LogOffService intent is found.
        while (logOff != null && !LogOffService.class.getName().equals(logOff.getComponent().getClassName())) {
            logOff = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(LogOffService.class, logOff).create().get().onHandleIntent(logOff);
        // Logging off marks the hotspot offline and removes the saved log-off URL.
        assertFalse(server.state.getJSONObject("hotspot").getBoolean("online"));
        assertNull(logOffUrl());
        assertEquals(app.getString(R.string.disconnected), toast());
    }

    @Test
    public void wrongCredentialsOrNoGatewayAreReported() throws Exception {
        storeProfile("r1001", "not-the-password");
        connectTo(STADIUM);
        // The receiver is called directly here, with no activity open.
        new NetworkConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runLogger(shadowOf(app).getNextStartedService());
        // A wrong RADIUS password is reported with the notif_error_100 message.
        assertEquals(app.getString(R.string.notif_error_100), toast());

        // When the gateway stops answering with WISPr, the login reports notif_error_1024 and
        // saves no log-off URL.
        server.state.getJSONObject("hotspot").put("wispr", false);
        new NetworkConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runLogger(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.notif_error_1024), toast());
        assertNull(logOffUrl());
    }

    @Test
    public void anotherNetworkStartsNoLogin() {
        storeProfile("r1001", "radius-1001");
        connectTo("Cafe Corner");
        new NetworkConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = shadowOf(app).getNextStartedService();
        // On another SSID, no service or only a non-login service is started.
        assertTrue(started == null || !WISPrLoggerService.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void scanWithTheStadiumsOpenNetworkConfiguresAndEnablesIt() {
        storeProfile("r1001", "radius-1001");
        // Location permissions are granted before the scan results are handed to the receiver.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(STADIUM, "aa:bb:cc:dd:ee:01", "[ESS]", -50, 2412)));
        new NetworkScanReceiver().onReceive(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The receiver adds a configuration with the SSID in quotes and enables that same network
        // id.
        WifiConfiguration configured = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"" + STADIUM + "\"", configured.SSID);
        assertEquals(configured.networkId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
        assertTrue(StadiaHome.hasSwSsid);
        // The last broadcast carries the stadium SSID in its SCAN_DONE extra.
        Intent done = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(STADIUM, done.getStringExtra(StadiaHome.SCAN_DONE));
    }
}
