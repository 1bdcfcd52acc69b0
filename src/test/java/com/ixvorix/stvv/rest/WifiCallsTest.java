/*
 * Runs the WiFi calls against the test server in order: the valid SSID list, a registration check
 * for dev-5 before and after registering it, and the 5 GHz RADIUS user setting for customer 1001.
 * Results come from the bus through the BusRecorder rule, and stored values come from the server
 * state.
 */
package com.ixvorix.stvv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.BusRecorder;
import com.ixvorix.stvv.custom.WiFiGetValidSSIDData;
import com.ixvorix.stvv.custom.WiFiIsRegisteredData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class WifiCallsTest extends AppTestCase {
    @Rule
    public final BusRecorder bus = new BusRecorder();

    @Test
    public void networksRegistrationAndFiveGhzAreWhatTheServerHolds() throws Exception {
        new RestDataWiFiGetValidSSID(app()).execute("").get(10, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("Riverside United WiFi"), bus.last(WiFiGetValidSSIDData.class).getSsids());

        new RestDataWiFiIsRegistered("dev-5").execute("").get(10, TimeUnit.SECONDS);
        assertFalse(bus.last(WiFiIsRegisteredData.class).isRegistered());
        // Registers dev-5 with its IP address, network and MAC address; the server stores them
        // under wifi_devices.
        new RestDataWiFiRegister("dev-5", "10.0.0.7", "Riverside United WiFi", "02:00:00:00:00:07").execute("").get(10, TimeUnit.SECONDS);
        JSONObject registered = server.state.getJSONObject("wifi_devices").getJSONObject("dev-5");
        assertEquals("10.0.0.7", registered.getString("ip"));
        new RestDataWiFiIsRegistered("dev-5").execute("").get(10, TimeUnit.SECONDS);
        assertTrue(bus.last(WiFiIsRegisteredData.class).isRegistered());

        // Stores r1001 as the five_ghz_ruser setting of customer 1001.
        new RestDataUpdateWifiTypeAsync(app(), "1001", "r1001").execute("").get(10, TimeUnit.SECONDS);
        assertEquals("r1001", server.settings("1001").getString("five_ghz_ruser"));
    }
}
