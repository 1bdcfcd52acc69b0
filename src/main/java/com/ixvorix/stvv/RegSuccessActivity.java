package com.ixvorix.stvv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Shown once after a sign-up with a social account; goes on to the main screen.
 */
public class RegSuccessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_success);
		ButterKnife.bind(this);
	}

	@OnClick(R.id.btnContinue)
	public void goToHome() {
		startActivity(new Intent(this, StadiaHome.class));
		finish();
	}
}
