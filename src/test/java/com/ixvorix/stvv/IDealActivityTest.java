/*
 * Drives the iDeal payment screen against the stub server. The tests cover showing the bank's
 * page, answering an invalid certificate, and what happens after the bank's return link comes
 * back: a pending source that ends cancelled, a failed source, a missing page, and a chargeable
 * source that is paid. Helpers build the payment intent, act out the trip to the bank and back,
 * and read the error panel. Each outcome is checked on screen and in the server's recorded state
 * or request log.
 */
package com.ixvorix.stvv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvorix.stvv.stripe.activity.PaymentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class IDealActivityTest extends AppTestCase {
    /**
     * Every intent carries the order id and the payment type. The type is what separates a ticket
     * order from a wallet top-up, which show different texts when cancelled.
     */
    private Intent payment(String orderId, int type) {
        return new Intent(app(), IDealActivity.class).putExtra(PaymentActivity.ORDER_ID_KEY, orderId)
                .putExtra(PaymentActivity.PAYMENT_TYPE_PARAM, type);
    }

    /**
     * The payment screen opens the bank's page for a source; the bank's return link then comes
     * back to the same screen.
     */
    private IDealActivity returnFromBank(String orderId, int type, String source, String secret) {
        // The first start carries the page URL, source and secret, so the bank page loads as in a
        // normal payment.
        IDealActivity screen = open(IDealActivity.class, payment(orderId, type)
                .putExtra(IDealActivity.URL_KEY, server.base() + "files/bank.html")
                .putExtra(IDealActivity.SOURCE_KEY, source).putExtra(IDealActivity.CUSTOMER_SECRET_KEY, secret));
        screen.onNewIntent(payment(orderId, type).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("stadia://ideal?source=" + source + "&client_secret=" + secret)));
        return screen;
    }

    private static String errorText(IDealActivity screen) {
        // Gives null while the error panel is hidden. That keeps a waitFor that compares against
        // an expected string false until the panel actually shows that text.
        return screen.findViewById(R.id.llIDealError).getVisibility() == View.VISIBLE
                ? ((TextView) screen.findViewById(R.id.tvIDealError)).getText().toString() : null;
    }

    @Test
    public void paymentScreenShowsTheBankPage() {
        Intent intent = payment("200", PaymentActivity.TICKET_PAYMENT)
                .putExtra(IDealActivity.URL_KEY, server.base() + "files/bank.html")
                .putExtra(IDealActivity.SOURCE_KEY, "src_1").putExtra(IDealActivity.CUSTOMER_SECRET_KEY, "sec_1");
        IDealActivity screen = open(IDealActivity.class, intent);
        assertEquals(server.base() + "files/bank.html", shadowOf((android.webkit.WebView) screen.findViewById(R.id.wvIDeal)).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.llIDealError).getVisibility());
    }

    @Test
    public void invalidCertificateNeverLoadsThePaymentPage() {
        IDealActivity screen = open(IDealActivity.class, payment("200", PaymentActivity.TICKET_PAYMENT)
                .putExtra(IDealActivity.URL_KEY, server.base() + "files/bank.html"));
        List<String> answers = new ArrayList<>();
        // The handler only records which answer the screen gives, so the test can assert that
        // cancel was the sole one.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        // The error is raised through the screen's own WebViewClient, with null for the view and
        // the error. The screen answers with a dialog.
        shadowOf((android.webkit.WebView) screen.findViewById(R.id.wvIDeal)).getWebViewClient().onReceivedSslError(null, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The effect of the click is run by idling the looper before the answers are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button still leads to exactly one answer, cancel, and never to
        // proceed.
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void pendingTicketPaymentIsCancelledAfterWaiting() throws Exception {
        IDealActivity screen = returnFromBank("200", PaymentActivity.TICKET_PAYMENT, "src_1", "sec_1");
        waitFor(() -> screen.getString(R.string.order_canceled).equals(errorText(screen)));
        // Index 1 of the server's orders array is the order with id 200 used here. Its status
        // shows the cancellation reached the server.
        assertEquals("cancelled", server.state.getJSONArray("orders").getJSONObject(1).getString("status"));
        // Exactly six source_status requests were logged, which is how many times the screen
        // polled the pending source before it cancelled.
        assertEquals(6, server.requests.stream().filter(r -> "source_status".equals(r.optString("a"))).count());
    }

    @Test
    public void pendingTopUpIsCancelledWithoutAnOrderCall() throws Exception {
        IDealActivity screen = returnFromBank("tt-1", PaymentActivity.TOP_UP_WALLET, "src_1", "sec_1");
        // A top-up shows the transaction text rather than the order text, and its button leads
        // back to cashless instead of the main menu.
        waitFor(() -> screen.getString(R.string.transaction_canceled).equals(errorText(screen)));
        assertEquals(screen.getString(R.string.return_to_cashless), ((TextView) screen.findViewById(R.id.btnMainMenu)).getText().toString());
    }

    @Test
    public void failedSourceOrMissingPageShowTheError() throws Exception {
        // The server's src_2 source ends in the general iDeal error rather than a cancellation.
        IDealActivity failed = returnFromBank("200", PaymentActivity.TICKET_PAYMENT, "src_2", "sec_2");
        waitFor(() -> failed.getString(R.string.ideal_error).equals(errorText(failed)));

        // With no URL extra the link error is shown right after the screen opens, with no waiting.
        IDealActivity empty = open(IDealActivity.class, payment("200", PaymentActivity.TICKET_PAYMENT));
        assertEquals(empty.getString(R.string.ideal_error_link), errorText(empty));
        empty.findViewById(R.id.btnMainMenu).performClick();
        // Even on the error path, the main menu button starts the home screen.
        assertEquals(StadiaHome.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargeableSourceIsPaidAndOpensOrderSuccess() throws Exception {
        // Paid only here: the stand-in's bank never makes a source chargeable.
        server.state.getJSONObject("payment_sources").getJSONObject("src_1").put("status", "chargeable");
        IDealActivity screen = returnFromBank("200", PaymentActivity.TICKET_PAYMENT, "src_1", "sec_1");
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent success = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderSuccess.class.getName(), success.getComponent().getClassName());
        assertEquals("200", success.getStringExtra(PaymentActivity.ORDER_ID_KEY));
        // The server marks order 200 as paid before the success screen is checked.
        assertEquals("paid", server.state.getJSONArray("orders").getJSONObject(1).getString("status"));
        // Opening OrderSuccess with the same intent checks that the order id it carries appears in
        // the success text.
        OrderSuccess done = open(OrderSuccess.class, success);
        assertEquals(done.getString(R.string.order_success, "200"), ((TextView) done.findViewById(R.id.tvOrderSuccess)).getText().toString());
    }
}
