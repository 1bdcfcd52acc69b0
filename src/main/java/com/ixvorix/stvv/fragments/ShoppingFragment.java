/*
 * Runs a two-step chain over the event bus. onCreateView starts RestTicketSalesOpenAsync for the
 * match id taken from the arguments. The TicketSalesOpenData answer either shows the closed
 * message or starts RestTicketingViewAsync. The TicketingWebViewData answer then either loads the
 * ticketing URL into the web view or shows the closed message. The fragment registers before the
 * first task starts so the answer is not missed, and it stops receiving events after
 * onDestroyView.
 */
package com.ixvorix.stvv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.TicketSalesOpenData;
import com.ixvorix.stvv.custom.TicketingWebViewData;
import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.rest.RestTicketSalesOpenAsync;
import com.ixvorix.stvv.rest.RestTicketingViewAsync;
import com.squareup.otto.Subscribe;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Ticket sales for the match in the MATCH_ID_KEY argument: the ticketing page when sales are
 * open, else a message that they are closed.
 */
public class ShoppingFragment extends Fragment {
	@BindView(R.id.wvShopping) WebView wvShopping;
	@BindView(R.id.tvShoppingClosed) TextView tvShoppingClosed;
	private String matchId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopping, container, false);
		ButterKnife.bind(this, view);
		// JavaScript is enabled for the ticketing page, and a plain WebViewClient makes link taps
		// load inside this view instead of in an outside browser.
		wvShopping.getSettings().setJavaScriptEnabled(true);
		wvShopping.setWebViewClient(new WebViewClient());
		// The creator must set the arguments; when there are none, getArguments returns null and
		// this line throws NullPointerException.
		matchId = getArguments().getString(MatchCenterFragment.MATCH_ID_KEY);
		BusProvider.getInstance().register(this);
		new RestTicketSalesOpenAsync(matchId, getContext()).execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onTicketSalesOpen(TicketSalesOpenData data) {
		if (!data.isOpen()) {
			tvShoppingClosed.setVisibility(View.VISIBLE);
			return;
		}
		IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(getContext());
		ProfileBean profile = db.getProfile(db.getReadableDatabase());
		db.close();
		// An empty sroId is sent when there is no stored profile or when getSroCrmId returns null.
		String sroId = profile != null && profile.getSroCrmId() != null ? profile.getSroCrmId() : "";
		// The match id is taken from the event, not from the matchId field.
		new RestTicketingViewAsync(data.getMatchId(), sroId, getContext()).execute();
	}

	@Subscribe
	public void onTicketingWebView(TicketingWebViewData data) {
		// A false result, missing web views or a missing URL all fall back to the closed message.
		if (data.isResult() && data.getWebViews() != null && data.getWebViews().getTicketingUrl() != null) {
			wvShopping.setVisibility(View.VISIBLE);
			wvShopping.loadUrl(data.getWebViews().getTicketingUrl());
		} else {
			tvShoppingClosed.setVisibility(View.VISIBLE);
		}
	}
}
