/*
 * Builds the list view, registers on the Otto bus and starts RestGuessTheAttendanceHistoryAsync.
 * The history arrives later as an event, and onHistoryLoaded then sets a new adapter with the
 * activity's fragment manager and the live match id read from StadiaCacheMain. onDestroyView
 * undoes the registration and the view binding.
 */
package com.ixvorix.stvv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.GuessTheAttendanceHistoryData;
import com.ixvorix.stvv.rest.RestGuessTheAttendanceHistoryAsync;
import com.ixvorix.stvv.rest.adapter.GuessTheAttendanceHistoryAdapter;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.squareup.otto.Subscribe;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The customer's guess-the-attendance history from the server; the live match's row opens the
 * guess form.
 */
public class GuessTheAttendanceHistoryFragment extends Fragment {
	@BindView(R.id.rvGuessTheAttendanceHistory) RecyclerView rvGuessTheAttendanceHistory;
	private Unbinder unbinder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guess_the_attendance_history, container, false);
		unbinder = ButterKnife.bind(this, view);
		rvGuessTheAttendanceHistory.setLayoutManager(new LinearLayoutManager(getContext()));
		// Registering before execute lets the result event reach this fragment; a post made before
		// registration would not be delivered to it.
		BusProvider.getInstance().register(this);
		new RestGuessTheAttendanceHistoryAsync(getContext()).execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering before unbind stops later events from touching views that are no longer
		// bound.
		BusProvider.getInstance().unregister(this);
		unbinder.unbind();
	}

	@Subscribe
	public void onHistoryLoaded(GuessTheAttendanceHistoryData data) {
		// A null history leaves the list without an adapter, so it stays empty.
		if (data.getHistory() != null) {
			// When there is no live match, "" is passed as the live match id.
			rvGuessTheAttendanceHistory.setAdapter(new GuessTheAttendanceHistoryAdapter(getContext(), data.getHistory(),
					getActivity().getSupportFragmentManager(), true,
					StadiaCacheMain.liveMatchData == null ? "" : StadiaCacheMain.liveMatchData.getMatch().getId()));
		}
	}
}
