/*
 * Drives WISPrLogger.login against the stub server's hotspot, first set to answer the probe with a
 * proxy notification and to hold logins pending. The first login must succeed with the stub's
 * hotspot/logout address and leave the hotspot online. A second login must find the device already
 * connected, and once the server is stopped a login must report an internal error.
 */
package com.ixvorix.stvv.wispr.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.wispr.util.WISPrConstants;

import org.json.JSONObject;
import org.junit.Test;

public class WISPrLoggerTest extends AppTestCase {
    @Test
    public void followsAProxyNotificationPollsAPendingLoginThenFindsItselfOnline() throws Exception {
        JSONObject hotspot = server.state.getJSONObject("hotspot").put("proxy", true).put("pending", true);
        LoggerResult login = new WISPrLogger().login("r1001", "radius-1001", app());
        assertEquals(WISPrConstants.WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED, login.getResult());
        assertEquals(server.base() + "hotspot/logout", login.getLogOffUrl());
        assertTrue(hotspot.getBoolean("online"));

        assertEquals(WISPrConstants.ALREADY_CONNECTED, new WISPrLogger().login("r1001", "radius-1001", app()).getResult());
        server.stop();
        assertEquals(WISPrConstants.WISPR_RESPONSE_CODE_INTERNAL_ERROR, new WISPrLogger().login("r1001", "radius-1001", app()).getResult());
    }
}
