/*
 * Runs the ticket calls against the test server and checks the data each one posts on the bus
 * through the BusRecorder rule. It covers whether sales are open for matches m4 and m5, the season
 * ticket button and web view, and the purchase check for a guest and for a stored customer. It
 * also covers order and paid details for known and unknown ids.
 */
package com.ixvorix.stvv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.BusRecorder;
import com.ixvorix.stvv.custom.SeasonTicketSalesOpenData;
import com.ixvorix.stvv.custom.SeasonTicketingWebViewData;
import com.ixvorix.stvv.custom.TicketData;
import com.ixvorix.stvv.custom.TicketPaidData;
import com.ixvorix.stvv.custom.TicketSalesOpenData;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.rest.bean.AllowPurchaseBean;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import org.junit.Rule;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class TicketCallsTest extends AppTestCase {
    @Rule
    public final BusRecorder bus = new BusRecorder();

    @Test
    public void salesOpenAndSeasonSalesFollowTheServer() throws Exception {
        new RestTicketSalesOpenAsync("m4", app()).execute().get(10, TimeUnit.SECONDS);
        assertTrue(bus.last(TicketSalesOpenData.class).isOpen());
        new RestTicketSalesOpenAsync("m5", app()).execute().get(10, TimeUnit.SECONDS);
        assertFalse(bus.last(TicketSalesOpenData.class).isOpen());
        // A closed result still carries the match id it was asked about.
        assertEquals("m5", bus.last(TicketSalesOpenData.class).getMatchId());

        new RestSeasonTicketSalesOpenAsync(app()).execute().get(10, TimeUnit.SECONDS);
        assertEquals("Renew your season ticket", bus.last(SeasonTicketSalesOpenData.class).getButtonText());
        new RestSeasonTicketingViewAsync("SRO-1001", app()).execute().get(10, TimeUnit.SECONDS);
        // The season URL is the server base followed by files/tickets.html, with the season id as
        // the query.
        assertEquals(server.base() + "files/tickets.html?season=SRO-1001", bus.last(SeasonTicketingWebViewData.class).getWebViews().getSeasonUrl());
    }

    @Test
    public void allowPurchaseNeedsALoggedInCustomer() throws Exception {
        // No profile is stored yet, so the check asks for a login and echoes the match id.
        new RestAllowPurchaseAsync(null, app(), "m4", "ticket", "stadia://return").execute().get(10, TimeUnit.SECONDS);
        AllowPurchaseBean guest = bus.last(AllowPurchaseBean.class);
        assertTrue(guest.isLoginRequired());
        assertEquals("m4", guest.getMatchId());

        ProfileBean profile = new ProfileBean();
        profile.setId("1001");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(app());
        // Stores profile 1001 and sets the static ProfileUtils.customerId before the purchase
        // check, which uses the constructor without a match id and type.
        db.addProfile(db.getWritableDatabase(), profile);
        db.close();
        ProfileUtils.customerId = "-2";
        new RestAllowPurchaseAsync(null, app(), "stadia://return").execute().get(10, TimeUnit.SECONDS);
        AllowPurchaseBean customer = bus.last(AllowPurchaseBean.class);
        assertFalse(customer.isLoginRequired());
        assertTrue(customer.isVerified());
    }

    @Test
    public void orderDetailsOfAKnownAndAnUnknownOrder() throws Exception {
        new RestTicketOrderDetails("g-100", false, app()).execute().get(10, TimeUnit.SECONDS);
        assertEquals("paid", bus.last(TicketData.class).getTicket().getStatus());
        new RestTicketOrderDetails("g-999", false, app()).execute().get(10, TimeUnit.SECONDS);
        // An unknown order posts a false result with no ticket.
        assertFalse(bus.last(TicketData.class).isResult());
        assertNull(bus.last(TicketData.class).getTicket());

        // The URL and the action name are passed in; t-100 comes back with order id "100".
        new RestTicketPaidDetails("t-100", HttpUtilsLinks.TICKETS_URL, "ticket_paid_details", app(), false).execute().get(10, TimeUnit.SECONDS);
        assertEquals("100", bus.last(TicketPaidData.class).getOrder().getOrderId());
        new RestTicketPaidDetails("t-999", HttpUtilsLinks.TICKETS_URL, "ticket_paid_details", app(), false).execute().get(10, TimeUnit.SECONDS);
        // An unknown paid order posts a null order.
        assertNull(bus.last(TicketPaidData.class).getOrder());
    }
}
