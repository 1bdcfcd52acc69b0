package com.ixvorix.stvv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.CancelOrderData;
import com.ixvorix.stvv.custom.IDealPayData;
import com.ixvorix.stvv.custom.PendingStatusDialog;
import com.ixvorix.stvv.custom.SourceStatusData;
import com.ixvorix.stvv.rest.RestCancelOrderAsync;
import com.ixvorix.stvv.rest.RestCheckSourceStatusAsync;
import com.ixvorix.stvv.rest.RestPayIDealAsync;
import com.ixvorix.stvv.rest.RestTopUpIDealAsync;
import com.ixvorix.stvv.stripe.activity.PaymentActivity;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.LocaleHelper;
import com.ixvorix.stvv.utils.StadiaCacheMain;

public class IDealActivity extends AppCompatActivity {

    /**
     * Number of extra checks sent while the status stays pending; with RETRY_DELAY of 500 ms this
     * is at least 2.5 s of waiting before the order is cancelled.
     */
    public static final int MAX_RETRY_COUNT = 5;
    @BindView(R.id.wvIDeal)
    WebView wvIDeal;
    @BindView(R.id.btnMainMenu)
    Button btnMainMenu;
    @BindView(R.id.pbWv)
    ProgressBar pbWv;

    @BindView(R.id.llIDealError)
    LinearLayout llIDealError;
    @BindView(R.id.tvIDealError)
    TextView tvIDealError;
    @BindView(R.id.flIDeal)
    FrameLayout flIDeal;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    /**
     * Extra keys the caller uses to pass the start URL, source id and client secret.
     */
    public static String URL_KEY = "url_key";
    public static String SOURCE_KEY = "source_key";
    public static String CUSTOMER_SECRET_KEY = "customer_secret_key";
    /**
     * Null or empty leaves the error panel showing instead of the web page.
     */
    private String webviewUrl = null;
    public String sourceId = null;
    public String clientSecret = null;
    /**
     * An empty id makes onResume send the user home for any of the four known payment types.
     */
    private String orderId = "";
    /**
     * True from onCreate until the first onResume, so that resume skips the status check and a
     * back press in between leaves normally.
     */
    private boolean firstCreate = false;
    /**
     * Set once a stadia redirect with source and secret has started a check; later resumes then do
     * not start another.
     */
    private boolean intentReceived = false;
    /**
     * While true, a pending status is not retried.
     */
    private boolean paused = false;
    /**
     * Reset to 0 before every new check sequence started from a resume, back press or redirect.
     */
    private int retryCount = 0;
    private int paymentType = PaymentActivity.TICKET_PAYMENT;
    private boolean seasonTicket = false;
    /**
     * Marks that back started a status check, so onSourceStatus completes the back navigation when
     * the result leads nowhere else.
     */
    private boolean backPressed = false;

    /**
     * Shown on the first pending retry and dismissed after the last retry or by onPendingStatus.
     */
    ProgressDialog pendingDialog;
    /**
     * Delay in milliseconds passed to Thread.sleep between pending checks.
     */
    public static final int RETRY_DELAY = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StadiaCacheMain.checkAndSetLanguage(this);
        setContentView(R.layout.activity_ideal);
        ButterKnife.bind(this);

        // Each extra is read only if present, so absent ones keep the defaults null, "",
        // TICKET_PAYMENT and false.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(URL_KEY)) {
            webviewUrl = extras.getString(URL_KEY);
        }
        if (extras != null && extras.containsKey(SOURCE_KEY)) {
            sourceId = extras.getString(SOURCE_KEY);
        }
        if (extras != null && extras.containsKey(CUSTOMER_SECRET_KEY)) {
            clientSecret = extras.getString(CUSTOMER_SECRET_KEY);
        }
        if (extras != null && extras.containsKey(PaymentActivity.ORDER_ID_KEY)) {
            orderId = extras.getString(PaymentActivity.ORDER_ID_KEY);
        }
        if (extras != null && extras.containsKey(PaymentActivity.PAYMENT_TYPE_PARAM)) {
            paymentType = extras.getInt(PaymentActivity.PAYMENT_TYPE_PARAM);
        }
        if (extras != null && extras.containsKey(PaymentActivity.SEASON_TICKET_DATA_KEY)) {
            seasonTicket = extras.getBoolean(PaymentActivity.SEASON_TICKET_DATA_KEY);
        }
        if(paymentType == PaymentActivity.TOP_UP_WALLET) {
            btnMainMenu.setText(R.string.return_to_cashless);
        }
        firstCreate = true;
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextAppearance(this, R.style.ToolbarTitleTextApperance);
        mToolbar.setLogo(R.drawable.ic_nav_logo);
        mToolbar.setTitle(R.string.app_name);

        // Handles a launch that is itself a stadia redirect by starting the status check straight
        // away.
        checkIntent(getIntent());
        // Blanks the web view before any page is loaded, using clearView below API 18 and
        // about:blank otherwise.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            wvIDeal.clearView();
        } else
            wvIDeal.loadUrl("about:blank");

        // An empty start URL shows the error panel; otherwise the web frame is shown and showSales
        // loads the page.
        if(TextUtils.isEmpty(webviewUrl)){
            llIDealError.setVisibility(View.VISIBLE);
            flIDeal.setVisibility(View.GONE);
        }else{
            llIDealError.setVisibility(View.GONE);
            flIDeal.setVisibility(View.VISIBLE);
            showSales();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus results are handled only while the
        // activity is resumed.
        BusProvider.getInstance().register(this);
        // Each of the four known payment types with an empty order id sends the user to StadiaHome
        // and finishes; any other type carries on even with an empty id.
        boolean noOrder = false;
        if (paymentType == PaymentActivity.SHOPPING_ORDER && "".equals(orderId)) {
            noOrder = true;
        } else if (paymentType == PaymentActivity.TOP_UP_WALLET && "".equals(orderId)) {
            noOrder = true;
        } else if (paymentType == PaymentActivity.TICKET_PAYMENT && "".equals(orderId)) {
            noOrder = true;
        } else if (paymentType == PaymentActivity.PARKING_PAYMENT && "".equals(orderId)) {
            noOrder = true;
        }
        if (noOrder) {
            startActivity(new Intent(this, StadiaHome.class));
            finish();
        } else {
            // On resumes after the first one, if no redirect has arrived but source and secret are
            // known, the status is checked with a progress dialog.
            if (!firstCreate) {
                if (!intentReceived && sourceId != null && clientSecret != null) {
                    retryCount = 0;
                    checkSourceStatus(sourceId, clientSecret, true);
                }
            } else
                firstCreate = false;
        }
        paused = false;
        try {
            // Any failure setting the title is ignored.
            setTitle(R.string.title_activity_ideal);
        } catch (Exception e) {

        }

        StadiaApp.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        BusProvider.getInstance().unregister(this);
        StadiaApp.activityPaused();
    }

    @Override
    public void onBackPressed() {
        // Once past the first resume and with source and secret known, back checks the payment
        // status instead of leaving; onSourceStatus calls super.onBackPressed later if the result
        // does not navigate elsewhere.
        if (!firstCreate && sourceId != null && clientSecret != null) {
            retryCount = 0;
            backPressed = true;
            checkSourceStatus(sourceId, clientSecret, true);
        } else
            super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * showDialog is false for pending retries, so only pendingDialog is visible during polling;
     * the result is delivered later through onSourceStatus.
     */
    private void checkSourceStatus(String source, String clientSecret, boolean showDialog) {
        RestCheckSourceStatusAsync checkSource = new RestCheckSourceStatusAsync(this, getApplicationContext(), source, clientSecret);
        checkSource.setShowDialog(showDialog);
        checkSource.execute();
    }


    @Subscribe
    public void onSourceStatus(SourceStatusData data) {
        if (data.isResult()) {
            boolean goBack = true;
            String status = data.getStatus();
            // The source id from the response shadows the field and is the one used for charging
            // and retries.
            String sourceId = data.getStripeSource();
            // "consumed" means the payment is already complete, so the success screen opens.
            if ("consumed".equalsIgnoreCase(status)) {
                Log.d("SC_FOR", "IDealActivity sourceId:" + sourceId + " checkSourceStatus: consumed");
                gotoSuccess();
            } else if ("failed".equalsIgnoreCase(status)
                    || "canceled".equalsIgnoreCase(status)) {
                showError(getString(R.string.ideal_error));
            } else if ("chargeable".equalsIgnoreCase(status)) {
                llIDealError.setVisibility(View.GONE);
                flIDeal.setVisibility(View.VISIBLE);
                final String httpLink;
                if (paymentType == PaymentActivity.SHOPPING_ORDER) {
                    httpLink = HttpUtilsLinks.MERCHANDISE_URL;
                } else if (paymentType == PaymentActivity.TICKET_PAYMENT) {
                    httpLink = HttpUtilsLinks.TICKETS_URL;
                } else if (paymentType == PaymentActivity.PARKING_PAYMENT) {
                    httpLink = HttpUtilsLinks.PARKING_URL;
                } else if (paymentType == PaymentActivity.TOP_UP_WALLET) {
                    httpLink = HttpUtilsLinks.WALLET_URL;
                } else {
                    httpLink = null;
                }
                Log.d("SC_FOR", "IDealActivity sourceId:" + sourceId + " checkSourceStatus: chargeable");
                // Wallet top-ups use their own request, which takes no season-ticket flag.
                if (paymentType == PaymentActivity.TOP_UP_WALLET) {
                    RestTopUpIDealAsync rest = new RestTopUpIDealAsync(this, getApplicationContext(), orderId, sourceId, httpLink);
                    rest.setShowDialog(true);
                    rest.execute();
                } else {
                    RestPayIDealAsync rest = new RestPayIDealAsync(this, getApplicationContext(), orderId, sourceId, httpLink, seasonTicket);
                    rest.setShowDialog(true);
                    rest.execute();
                }
                goBack = false;
            } else if ("pending".equalsIgnoreCase(status)) {
                Log.d("SC_FOR", "IDealActivity sourceId:" + sourceId + " checkSourceStatus: pending");
                // No retry is scheduled while paused, which ends the polling sequence.
                if (paused) {
                    Log.d("SC_FOR", "IDealActivity pending from background:" + sourceId);
                } else if (retryCount < MAX_RETRY_COUNT) {
                    try {
                        // Waits RETRY_DELAY ms before sending the next check.
                        Thread.sleep(RETRY_DELAY);
                    } catch (Exception ex) {
                        Log.e("SC_FOR", "IDealActivity sleep: " + ex.getMessage());
                    }
                    retryCount++;
                    // Only the first retry opens the non-cancelable dialog; later retries reuse
                    // it.
                    if (retryCount == 1) {
                        pendingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                        pendingDialog.setMessage(getString(R.string.progressMessage3));
                        pendingDialog.setCancelable(false);
                        pendingDialog.show();
                    }
                    checkSourceStatus(sourceId, clientSecret, false);
                    // Trace: pending responses one to five send retries with retryCount 1 to 5,
                    // the fifth also dismissing the dialog; a sixth pending response fails
                    // retryCount < 5 and falls to the cancel branch.
                    if (retryCount == MAX_RETRY_COUNT) {
                        if (pendingDialog != null && pendingDialog.isShowing()) {
                            pendingDialog.dismiss();
                        }
                    }
                    // Returning here skips the back-navigation step, so a pending back press waits
                    // for the final status.
                    return;
                } else {
                    // Top-ups are not cancelled on the server; onOrderCancel is called directly
                    // with a success result, which shows transaction_canceled. Other types send a
                    // cancel request whose type is chosen by payment type, with "fnb" for any
                    // unlisted type.
                    if (paymentType == PaymentActivity.TOP_UP_WALLET) {
                        onOrderCancel(new CancelOrderData(true, null));
                    } else {
                        String cancelType;
                        if (paymentType == PaymentActivity.TICKET_PAYMENT) {
                            cancelType = "ticketing";
                        } else if (paymentType == PaymentActivity.SHOPPING_ORDER) {
                            cancelType = "merchandising";
                        }  else if(paymentType == PaymentActivity.PARKING_PAYMENT){
                            cancelType = "parking";
                        }
                        else {
                            cancelType = "fnb";
                        }
                        RestCancelOrderAsync rest = new RestCancelOrderAsync(this, getApplicationContext(), orderId, cancelType, seasonTicket);
                        rest.setShowDialog(true);
                        rest.execute();
                        goBack = false;
                    }
                }
            }
            // Completes the back press that onBackPressed deferred, then clears the flag.
            if (goBack && backPressed) {
                backPressed = false;
                super.onBackPressed();
            }
        } else {
            // The status request itself failed, so a generic check-status error is shown.
            showError(getString(R.string.checkStatusError));
        }
    }


    @Subscribe
    public void onPendingStatus(PendingStatusDialog data) {
        if (!data.getStatus().equals("pending") && data.closeDialog()) {
            if (pendingDialog != null && pendingDialog.isShowing()) {
                pendingDialog.dismiss();
            }
        }
    }


    @OnClick(R.id.btnMainMenu)
    public void gotoHome() {
        Intent intent = new Intent(this, StadiaHome.class);
        StadiaCacheMain.directTicketOrParking = false;
        StadiaCacheMain.directSeasonTicketOrParking = false;
        startActivity(intent);
        finish();
    }

    /**
     * Initial scale 1 with overview mode and a wide viewport fits the page to the screen, and
     * LOAD_NO_CACHE makes every load go to the network.
     */
    private void showSales() {
        pbWv.setVisibility(View.GONE);

        if (wvIDeal != null) {
            wvIDeal.setInitialScale(1);
            wvIDeal.getSettings().setLoadWithOverviewMode(true);
            wvIDeal.getSettings().setUseWideViewPort(true);
            wvIDeal.getSettings().setJavaScriptEnabled(true);
            wvIDeal.getSettings().setBuiltInZoomControls(true);
            wvIDeal.getSettings().setDisplayZoomControls(true);
            wvIDeal.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvIDeal.loadUrl(webviewUrl);
            wvIDeal.setScrollContainer(false);
            wvIDeal.setHorizontalScrollBarEnabled(true);
            wvIDeal.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("stadia://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.putExtra(PaymentActivity.PAYMENT_TYPE_PARAM, paymentType);
                        intent.putExtra(PaymentActivity.ORDER_ID_KEY, orderId);
                        intent.putExtra(PaymentActivity.SEASON_TICKET_DATA_KEY, seasonTicket);
                        view.getContext().startActivity(intent);
                        return true;
                    } else if (URLUtil.isNetworkUrl(url)) {
                        return false;
                    } else {
                        // Other schemes are handed to the system; if that throws, for example an
                        // ActivityNotFoundException when no app handles the scheme, the start URL
                        // is opened externally instead.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webviewUrl));
                            startActivity(intent);
                        }
                        return true;
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(IDealActivity.this);
                        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                        builder.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.cancel();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    } catch (Exception ex) {
                        Log.e("SC_FOR", "onReceivedSslError: " + ex.getMessage());
                        handler.cancel();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (pbWv != null)
                        pbWv.setVisibility(View.GONE);
                    if (wvIDeal != null)
                        wvIDeal.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (pbWv != null)
                        pbWv.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    private void checkIntent(Intent intent) {
        if (intent != null && intent.getDataString() != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && "stadia".equals(intent.getData().getScheme().toLowerCase())) {
            Uri uri = intent.getData();
            String source = uri.getQueryParameter("source");
            if (TextUtils.isEmpty(source)) {
                llIDealError.setVisibility(View.VISIBLE);
                flIDeal.setVisibility(View.GONE);
            } else {
                String secret = uri.getQueryParameter("client_secret");
                if(TextUtils.isEmpty(secret)){
                    llIDealError.setVisibility(View.VISIBLE);
                    flIDeal.setVisibility(View.GONE);
                }else {
                    intentReceived = true;
                    retryCount = 0;
                    checkSourceStatus(source, secret, true);
                }
            }
        }
    }

    @Subscribe
    public void onIDealPay(IDealPayData data) {
        if (data.isResult()) {
            gotoSuccess();
        } else {
            showError(data.getError());
        }
    }

    @Subscribe
    public void onOrderCancel(CancelOrderData data) {
        if (data.isResult()) {
            if (paymentType == PaymentActivity.TOP_UP_WALLET)
                showError(getString(R.string.transaction_canceled));
            else
                showError(getString(R.string.order_canceled));
        } else {
            showError(data.getError());
        }
    }

    /**
     * Passes the same three order extras on and finishes this activity so back does not return to
     * the payment page.
     */
    private void gotoSuccess() {
        Intent intent = new Intent(this, OrderSuccess.class);
        intent.putExtra(PaymentActivity.PAYMENT_TYPE_PARAM, paymentType);
        intent.putExtra(PaymentActivity.ORDER_ID_KEY, orderId);
        intent.putExtra(PaymentActivity.SEASON_TICKET_DATA_KEY, seasonTicket);
        startActivity(intent);
        IDealActivity.this.finish();
    }

    /**
     * A null or empty message falls back to ideal_error_link.
     */
    private void showError(String error) {
        llIDealError.setVisibility(View.VISIBLE);
        flIDeal.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(error))
            tvIDealError.setText(error);
        else
            tvIDealError.setText(R.string.ideal_error_link);
    }

}
