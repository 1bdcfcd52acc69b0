/*
 * Runs the device and settings REST tasks against the test server and checks what the server state
 * stores for each. A profile with id 1001 is saved first, with its API log flag off, and the
 * settings calls are then read back under that id. The order is the device update, then the API
 * log, notification and GCM settings, then notification stats, and finally a profile update
 * through the registration task.
 */
package com.ixvorix.stvv.rest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.ProfileTable;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.utils.StadiaCacheMain;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class DeviceAndSettingsCallsTest extends AppTestCase {
    @Test
    public void eachCallSendsWhatTheServerStores() throws Exception {
        ProfileBean profile = new ProfileBean();
        profile.setId("1001");
        IxvoRixDatabaseHelper helper = new IxvoRixDatabaseHelper(app());
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addProfile(db, profile);
        // The false flag stored here is the "N" the server holds for "log" further down.
        new ProfileTable().updateProfileApiLog(db, false);
        helper.close();

        // The true argument reaches the server as five_ghz "Y", and the push token is stored
        // beside it under device id dev-9.
        new RestDataUpdateDeviceAsync(null, app(), "dev-9", "push-1", true).execute("").get(10, TimeUnit.SECONDS);
        // Runs the work the task left on the main looper before the cached device id is read from
        // StadiaCacheMain.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject device = server.state.getJSONObject("devices").getJSONObject("dev-9");
        assertEquals("Y", device.getString("five_ghz"));
        assertEquals("push-1", device.getString("pushtoken"));
        assertEquals("dev-9", StadiaCacheMain.getDeviceId(app()));

        new RestDataUpdateApiLogAsync(app()).execute("").get(10, TimeUnit.SECONDS);
        new RestDataUpdateNotificationAsync(app()).execute("").get(10, TimeUnit.SECONDS);
        new RestDataUpdateGCMAsync(app(), "gcm-7").execute().get(10, TimeUnit.SECONDS);
        JSONObject settings = server.settings("1001");
        assertEquals("N", settings.getString("log"));
        // The notification settings arrive as a list of one-key objects, each set to "Y", in the
        // order shown.
        assertEquals("[{\"goals\":\"Y\"},{\"match_data\":\"Y\"},{\"promotions\":\"Y\"}]", settings.getJSONArray("notif").toString());
        assertEquals("gcm-7", settings.getString("gcm"));

        // The stats are sent in list order, and the server keeps that order: received, then
        // opened.
        new RestDataNotificationStatsAsync("n-5", "android", "dev-9", "push-1", new ArrayList<>(Arrays.asList("received", "opened")))
                .execute("").get(10, TimeUnit.SECONDS);
        JSONObject stats = server.state.getJSONArray("notification_stats").getJSONObject(0);
        assertEquals("n-5", stats.getString("notification_id"));
        assertEquals("[\"received\",\"opened\"]", stats.getJSONArray("stats").toString());

        HashMap<String, String> update = new HashMap<>();
        update.put("a", "update_profile");
        update.put("city", "Harbour Town");
        // The "a" entry names the action; the task returns true, and the city is then stored on
        // the account of customer 1001.
        assertEquals(true, new RestDataUpdateUserRegAsync(null, app(), update).execute("").get(10, TimeUnit.SECONDS));
        assertEquals("Harbour Town", server.account("customer_id", "1001").getString("city"));
    }
}
