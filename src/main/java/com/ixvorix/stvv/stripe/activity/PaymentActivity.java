package com.ixvorix.stvv.stripe.activity;

/**
 * The keys and payment types the payment screens hand to each other. The Stripe payment screen
 * itself is billing and is not part of this build.
 */
public final class PaymentActivity {
    public static final String ORDER_ID_KEY = "order_id";
    public static final String PAYMENT_TYPE_PARAM = "payment_type";
    public static final String SEASON_TICKET_DATA_KEY = "season_ticket";

    public static final int TICKET_PAYMENT = 1;
    public static final int SHOPPING_ORDER = 2;
    public static final int PARKING_PAYMENT = 3;
    public static final int TOP_UP_WALLET = 4;

    private PaymentActivity() {
    }
}
