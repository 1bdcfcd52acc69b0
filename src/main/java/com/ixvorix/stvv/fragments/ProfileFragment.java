/*
 * Reads the single stored profile from the local database when the view is created and keeps it
 * for the login button. The button passes the profile's id to ProfileLoginActivity under
 * CUSTOMER_ID_KEY. The profile is read only once, so changes made on the login screen appear only
 * after the view is created again.
 */
package com.ixvorix.stvv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvorix.stvv.ProfileLoginActivity;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * The stored profile; its button opens the login screen, which links a login to this customer.
 */
public class ProfileFragment extends Fragment {
	/**
	 * Intent extra key under which the stored customer id is passed to the login screen.
	 */
	public static String CUSTOMER_ID_KEY = "customer_id";

	@BindView(R.id.tvProfileName) TextView tvProfileName;
	@BindView(R.id.tvProfileEmail) TextView tvProfileEmail;
	private ProfileBean profile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		ButterKnife.bind(this, view);
		IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(getContext());
		// The helper is closed right after the single read, because only the returned bean is
		// kept.
		profile = db.getProfile(db.getReadableDatabase());
		db.close();
		// Without a stored profile, the name shows no_profile and the email view keeps whatever
		// text the layout gives it.
		if (profile == null) {
			tvProfileName.setText(R.string.no_profile);
		} else {
			tvProfileName.setText(profile.getName() + " " + profile.getLastName());
			tvProfileEmail.setText(profile.getEmail());
		}
		return view;
	}

	@OnClick(R.id.btnProfileLogin)
	public void openLogin() {
		Intent intent = new Intent(getActivity(), ProfileLoginActivity.class);
		// With no profile, the login screen opens without a customer id extra.
		if (profile != null) {
			intent.putExtra(CUSTOMER_ID_KEY, profile.getId());
		}
		startActivity(intent);
	}
}
