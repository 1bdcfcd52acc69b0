/*
 * Fills a match view from a ScheduleData and a live flag that the caller hands over through
 * setMatch and setLiveMatch before the view is created. onCreateView reads both values once, so a
 * later call to either setter does not change a view that is already built. When no match has been
 * set, the inflated layout is returned exactly as the layout file defines it.
 */
package com.ixvorix.stvv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.rest.bean.ScheduleData;
import com.ixvorix.stvv.utils.FormatUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The match centre of one game: teams, logos, date, venue and score.
 */
public class MatchCenterFragment extends Fragment {
	/**
	 * Argument key for a match id; ShoppingFragment reads its match id from its arguments under
	 * this key.
	 */
	public static String MATCH_ID_KEY = "match_id";

	@BindView(R.id.tvMcHomeTeam) TextView tvHomeTeam;
	@BindView(R.id.tvMcAwayTeam) TextView tvAwayTeam;
	@BindView(R.id.ivMcHomeLogo) ImageView ivHomeLogo;
	@BindView(R.id.ivMcAwayLogo) ImageView ivAwayLogo;
	@BindView(R.id.tvMcDate) TextView tvDate;
	@BindView(R.id.tvMcVenue) TextView tvVenue;
	@BindView(R.id.tvMcScore) TextView tvScore;
	@BindView(R.id.tvMcLive) TextView tvLive;
	/**
	 * Stays null until setMatch is called; while it is null, onCreateView leaves every bound view
	 * untouched.
	 */
	private ScheduleData match;
	private boolean liveMatch;

	public void setMatch(ScheduleData match) {
		this.match = match;
	}

	public void setLiveMatch(boolean liveMatch) {
		this.liveMatch = liveMatch;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_match_center, container, false);
		ButterKnife.bind(this, view);
		if (match != null) {
			tvHomeTeam.setText(match.getHomeName());
			tvAwayTeam.setText(match.getGuestName());
			// getUnixtime holds seconds as text, and multiplying by 1000 gives milliseconds, e.g.
			// "1700000000" becomes 1700000000000; text that is not a number makes parseLong throw
			// NumberFormatException.
			tvDate.setText(FormatUtils.getDateLocal(Long.parseLong(match.getUnixtime()) * 1000,
					FormatUtils.getLocalizedDateTimeFormat(getContext())));
			tvVenue.setText(match.getVenue() + ", " + match.getVenue_city());
			// An empty score string shows " - "; any other value, including null, shows the
			// full-time goals, e.g. home 2 and away 1 give "2-1".
			tvScore.setText("".equals(match.getScore()) ? " - " : match.getFt_score_home() + "-" + match.getFt_score_away());
			tvLive.setVisibility(liveMatch ? View.VISIBLE : View.GONE);
			// Glide loads the logo URL asynchronously and shows logo_tournament when the load
			// fails.
			Glide.with(this).load(match.getHomeLogo()).error(R.drawable.logo_tournament).into(ivHomeLogo);
			Glide.with(this).load(match.getGuestLogo()).error(R.drawable.logo_tournament).into(ivAwayLogo);
		}
		return view;
	}
}
