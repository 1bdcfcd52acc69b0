/*
 * Shows the paid-order message and leads back home. onCreate picks the text by the payment-type
 * extra, which defaults to TICKET_PAYMENT, and formats the order id into it. The home button opens
 * StadiaHome and finishes this screen.
 */
package com.ixvorix.stvv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvorix.stvv.stripe.activity.PaymentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Says that the order (or the wallet top-up) it was given is paid.
 */
public class OrderSuccess extends AppCompatActivity {
	@BindView(R.id.tvOrderSuccess) TextView tvOrderSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		ButterKnife.bind(this);
		int type = getIntent().getIntExtra(PaymentActivity.PAYMENT_TYPE_PARAM, PaymentActivity.TICKET_PAYMENT);
		String orderId = getIntent().getStringExtra(PaymentActivity.ORDER_ID_KEY);
		// Only TOP_UP_WALLET gets the top-up text; every other type, and a missing extra, gets the
		// order text. A missing order id is formatted as the text null.
		tvOrderSuccess.setText(getString(type == PaymentActivity.TOP_UP_WALLET ? R.string.topup_success : R.string.order_success, orderId));
	}

	@OnClick(R.id.btnOrderSuccessHome)
	public void gotoHome() {
		startActivity(new Intent(this, StadiaHome.class));
		finish();
	}
}
