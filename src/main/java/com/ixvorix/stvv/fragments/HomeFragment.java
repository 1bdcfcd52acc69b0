/*
 * Draws the background and the sponsor from paths held in StadiaCacheMain when the view is made,
 * then listens on the bus. HomeBgChanged and DrawSponsorImgData each redraw from the cache and
 * ignore the event's own fields. A tap on the sponsor opens the cached link with ACTION_VIEW.
 */
package com.ixvorix.stvv.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.DrawSponsorImgData;
import com.ixvorix.stvv.custom.HomeBgChanged;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.squareup.otto.Subscribe;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * The home screen: the club's background and the home-screen sponsor, whose image opens its link.
 */
public class HomeFragment extends Fragment {
	@BindView(R.id.ivHomeBg) ImageView ivHomeBg;
	@BindView(R.id.ivHomeSponsor) ImageView ivHomeSponsor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		ButterKnife.bind(this, view);
		// Drawing here shows whatever the cache already holds, without waiting for an event.
		drawBackground();
		drawSponsor();
		BusProvider.getInstance().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onHomeBgChanged(HomeBgChanged changed) {
		drawBackground();
	}

	@Subscribe
	public void onDrawSponsorImg(DrawSponsorImgData data) {
		drawSponsor();
	}

	@OnClick(R.id.ivHomeSponsor)
	public void openSponsor() {
		// With no cached link, the tap does nothing.
		if (StadiaCacheMain.homescreenSponsorImgLink != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StadiaCacheMain.homescreenSponsorImgLink)));
		}
	}

	private void drawBackground() {
		// A null path leaves the view unchanged.
		if (StadiaCacheMain.homeBgFilepath != null) {
			Glide.with(this).load(StadiaCacheMain.homeBgFilepath).into(ivHomeBg);
		}
	}

	private void drawSponsor() {
		if (StadiaCacheMain.homescreenSponsorImgFilepath == null) {
			// GONE also frees the sponsor's space in the layout.
			ivHomeSponsor.setVisibility(View.GONE);
		} else {
			// This is set back to VISIBLE because an earlier call may have hidden the view.
			ivHomeSponsor.setVisibility(View.VISIBLE);
			Glide.with(this).load(StadiaCacheMain.homescreenSponsorImgFilepath).into(ivHomeSponsor);
		}
	}
}
