/*
 * Collects the bus events a test causes so the test can ask for the newest event of a given type.
 * As a JUnit rule it registers itself on the app's shared Otto bus before each test and
 * unregisters after it. Each @Subscribe handler appends its event to one list in delivery order,
 * and last() searches that list from the end. Only types that have a handler here are recorded, so
 * a new event type needs its own on(...) method before last() can find it.
 */
package com.ixvorix.stvv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CaptureIntentData;
import com.ixvorix.stvv.custom.CashlessCardWebViewData;
import com.ixvorix.stvv.custom.EWalletBalanceData;
import com.ixvorix.stvv.custom.FanshopOrderDetailsData;
import com.ixvorix.stvv.custom.IDealBanksData;
import com.ixvorix.stvv.custom.OrderDetailsData;
import com.ixvorix.stvv.custom.TopUpWalletData;
import com.ixvorix.stvv.custom.WiFiGetValidSSIDData;
import com.ixvorix.stvv.custom.WiFiIsRegisteredData;
import com.ixvorix.stvv.custom.MOTMGetVoteData;
import com.ixvorix.stvv.custom.MOTMHistoryData;
import com.ixvorix.stvv.custom.MOTMOpenData;
import com.ixvorix.stvv.custom.MOTMVoteData;
import com.ixvorix.stvv.custom.MOTMVoteWinnerData;
import com.ixvorix.stvv.custom.SeasonTicketSalesOpenData;
import com.ixvorix.stvv.custom.SeasonTicketingWebViewData;
import com.ixvorix.stvv.custom.TicketData;
import com.ixvorix.stvv.custom.TicketPaidData;
import com.ixvorix.stvv.custom.TicketSalesOpenData;
import com.ixvorix.stvv.custom.TicketingWebViewData;
import com.ixvorix.stvv.rest.bean.AllowPurchaseBean;
import com.ixvorix.stvv.rest.bean.CouponData;
import com.squareup.otto.Subscribe;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;

/** Records the events the app posts on its bus during a test. */
public class BusRecorder extends ExternalResource {
    /**
     * Delivery order is kept and the list is never cleared, so it holds every recorded event of
     * the current test.
     */
    private final List<Object> events = new ArrayList<>();

    @Override
    protected void before() {
        // Registration has to come before the test posts anything; events posted earlier are not
        // in the list.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void after() {
        // The bus is a shared singleton, so without unregistering it would keep calling this
        // recorder during later tests.
        BusProvider.getInstance().unregister(this);
    }

    /** The last event of that type, after the main looper ran what was posted to it. */
    public <T> T last(Class<T> type) {
        // Idling first runs work still queued on the main looper, so events posted through that
        // looper are recorded before the search starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Searching backwards returns the newest match: with events [A1, B, A2], last(A.class)
        // gives A2, and a type that never arrived gives null.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        return null;
    }

    /**
     * Each handler only appends. Which events get recorded is decided by these parameter types
     * alone.
     */
    @Subscribe public void on(CaptureIntentData e) { events.add(e); }
    @Subscribe public void on(CashlessCardWebViewData e) { events.add(e); }
    @Subscribe public void on(EWalletBalanceData e) { events.add(e); }
    @Subscribe public void on(FanshopOrderDetailsData e) { events.add(e); }
    @Subscribe public void on(IDealBanksData e) { events.add(e); }
    @Subscribe public void on(OrderDetailsData e) { events.add(e); }
    @Subscribe public void on(TopUpWalletData e) { events.add(e); }
    @Subscribe public void on(CouponData e) { events.add(e); }
    @Subscribe public void on(WiFiGetValidSSIDData e) { events.add(e); }
    @Subscribe public void on(WiFiIsRegisteredData e) { events.add(e); }
    @Subscribe public void on(MOTMOpenData e) { events.add(e); }
    @Subscribe public void on(MOTMVoteData e) { events.add(e); }
    @Subscribe public void on(MOTMGetVoteData e) { events.add(e); }
    @Subscribe public void on(MOTMVoteWinnerData e) { events.add(e); }
    @Subscribe public void on(MOTMHistoryData e) { events.add(e); }
    @Subscribe public void on(TicketSalesOpenData e) { events.add(e); }
    @Subscribe public void on(TicketingWebViewData e) { events.add(e); }
    @Subscribe public void on(SeasonTicketSalesOpenData e) { events.add(e); }
    @Subscribe public void on(SeasonTicketingWebViewData e) { events.add(e); }
    @Subscribe public void on(AllowPurchaseBean e) { events.add(e); }
    @Subscribe public void on(TicketData e) { events.add(e); }
    @Subscribe public void on(TicketPaidData e) { events.add(e); }
}
