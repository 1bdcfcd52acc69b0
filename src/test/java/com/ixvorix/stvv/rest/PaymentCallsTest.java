/*
 * Runs the payment calls against the test server and checks the result each one posts on the bus,
 * which the BusRecorder rule records. They cover the iDEAL bank list, a payment capture that the
 * server refuses, order and fan shop order details, the e-wallet balance, the cashless card web
 * view and a wallet top-up order. The top-up check also sends a long multi-byte status through
 * HttpUtils and compares the raw reply. The coupon test needs an open StadiaHome and checks that a
 * lookup of an unknown code posts no new coupon while both lookups still reach the server.
 */
package com.ixvorix.stvv.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.BusRecorder;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.custom.CaptureIntentData;
import com.ixvorix.stvv.custom.CashlessCardWebViewData;
import com.ixvorix.stvv.custom.EWalletBalanceData;
import com.ixvorix.stvv.custom.FanshopOrderDetailsData;
import com.ixvorix.stvv.custom.IDealBanksData;
import com.ixvorix.stvv.custom.OrderDetailsData;
import com.ixvorix.stvv.custom.TopUpWalletData;
import com.ixvorix.stvv.rest.bean.CouponData;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PaymentCallsTest extends AppTestCase {
    @Rule
    public final BusRecorder bus = new BusRecorder();

    @Test
    public void banksAndARefusedCapture() throws Exception {
        RestIdealBanksAsync banks = new RestIdealBanksAsync(null, app());
        banks.setShowDialog(false);
        banks.execute().get(10, TimeUnit.SECONDS);
        assertEquals("Rabobank", bus.last(IDealBanksData.class).getBanks().get(1).getName());

        HashMap<String, Object> capture = new HashMap<>();
        capture.put("a", "capture_payment_intent");
        capture.put("payment_intent", "pi_1");
        // The server refuses to capture pi_1; the task posts a false result and passes on the
        // server's error text.
        RestCapturePaymentIntentAsync task = new RestCapturePaymentIntentAsync(null, app(), HttpUtilsLinks.STRIPE_URL, capture, false);
        task.setShowDialog(false);
        task.execute().get(10, TimeUnit.SECONDS);
        assertFalse(bus.last(CaptureIntentData.class).isResult());
        assertEquals("Payment not captured", bus.last(CaptureIntentData.class).getError());
    }

    @Test
    public void ordersWalletAndTopUp() throws Exception {
        new RestOrderDetails("sg-300", app()).execute().get(10, TimeUnit.SECONDS);
        assertEquals("paid", bus.last(OrderDetailsData.class).getOrder().getStatus());
        // Fan shop order 301 is unknown to the server, so the result is false.
        new RestFanshopOrderDetails("301", app()).execute().get(10, TimeUnit.SECONDS);
        assertFalse(bus.last(FanshopOrderDetailsData.class).isResult());

        RestDataEWalletBalanceAsync balance = new RestDataEWalletBalanceAsync(null, app(), "CARD-1001");
        balance.setShowDialog(false);
        balance.execute("").get(10, TimeUnit.SECONDS);
        assertEquals(12.5, bus.last(EWalletBalanceData.class).getBalance(), 0.001);

        new RestCashlessCardAsync(app()).execute().get(10, TimeUnit.SECONDS);
        assertTrue(bus.last(CashlessCardWebViewData.class).isResult());
        // A long text in a script of three-byte characters crosses the reader's 512-byte reads.
        String pending = "入金待ち".repeat(200);
        server.state.getJSONArray("topups").getJSONObject(0).put("status", pending);
        new RestTopUpWalletOrderDetails("tt-1", "1001").execute().get(10, TimeUnit.SECONDS);
        assertEquals(20.0, bus.last(TopUpWalletData.class).getTopUp().getAmount(), 0.001);
        HashMap<String, Object> order = new HashMap<>();
        order.put("a", "get_wallet_topup_order");
        order.put("topup_transaction_id", "tt-1");
        // The raw reply is read through HttpUtils so that the whole status string can be compared,
        // not just the amount the bean keeps.
        String answer = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.WALLET_URL, order, true);
        assertEquals(pending, new JSONObject(answer).getString("status"));
    }

    @Test
    public void couponFoundOrNot() throws Exception {
        // The coupon task takes the open StadiaHome as its first argument.
        StadiaHome home = open(StadiaHome.class, null);
        RestDataGetCouponAsync known = new RestDataGetCouponAsync(home, "RIVER10", "banner-1");
        known.setShowDialog(false);
        known.execute().get(10, TimeUnit.SECONDS);
        assertEquals("10% off in the club shop", bus.last(CouponData.class).getCoupon().getDescription());

        RestDataGetCouponAsync unknown = new RestDataGetCouponAsync(home, "NOPE", "banner-1");
        unknown.setShowDialog(false);
        unknown.execute().get(10, TimeUnit.SECONDS);
        // The unknown code posts no coupon of its own, so the last CouponData is still RIVER10;
        // the count below shows that both lookups reached the server.
        assertEquals("10% off in the club shop", bus.last(CouponData.class).getCoupon().getDescription());
        assertEquals(2, server.requests.stream().filter(r -> "get_coupon".equals(r.optString("a"))).count());
    }
}
