/*
 * Shows one ViewPager page per player. onCreateView binds the views, sets an empty PlayersAdapter
 * and starts RestTeamAsync. The task sends the team request on a worker thread, then on the main
 * thread appends each player's JSON to the shared players list and notifies the adapter. The page
 * count grows only after the task ends. Any network or JSON failure yields an empty array, which
 * leaves the pager with no pages.
 */
package com.ixvorix.stvv.fragments.v3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.utils.HttpUtils;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.ixvorix.stvv.utils.ProfileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The team: a page per player from the server, titled by the strip. Its views are bound by the
 * hand-kept PlayersPagerFragmentV3_ViewBinding, so this class carries no binding annotations.
 */
public class PlayersPagerFragmentV3 extends Fragment {
	/**
	 * Set by the binding in onCreateView; the adapter and the task use it afterwards.
	 */
	ViewPager playersPager;
	PagerTitleStrip playersPagerStrip;
	ImageView ivBack;
	private Unbinder unbinder;
	/**
	 * Parsed players in the order the server sent them; the adapter reads this list by position.
	 */
	private final ArrayList<JSONObject> players = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_players_pager, container, false);
		// The Unbinder is kept so that onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, view);
		playersPager.setAdapter(new PlayersAdapter());
		new RestTeamAsync().execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	void goBack() {
		getFragmentManager().popBackStack();
	}

	private class PlayersAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return players.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The strip shows this title; optString returns "" for a player without a name.
			return players.get(position).optString("name");
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			JSONObject player = players.get(position);
			TextView page = new TextView(container.getContext());
			page.setGravity(Gravity.CENTER);
			page.setText(player.optInt("number") + "\n" + player.optString("name") + "\n" + player.optString("position"));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the TextView returned by instantiateItem, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by its view itself, because instantiateItem returns the view.
			return view == object;
		}
	}

	private class RestTeamAsync extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Void... nothing) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("a", "players");
			params.put("app_id", "YOUR_APP_ID");
			params.put("customer_id", ProfileUtils.getCustomerId(getContext()));
			try {
				String response = HttpUtils.getHttpsUrlByPostJson(HttpUtilsLinks.TEAM_URL, params, 1);
				if (response != null) {
					JSONObject json = new JSONObject(response);
					// Players are returned only when success is "true" in any letter case; when
					// the success field is missing, getString throws JSONException, which the
					// catch logs.
					if ("true".equalsIgnoreCase(json.getString("success"))) {
						return json.getJSONArray("players");
					}
				}
			} catch (IOException | JSONException e) {
				Log.e("SC_FOR", "PlayersPagerFragmentV3: " + e.getMessage());
			}
			// An empty array stands for every failure, so onPostExecute never receives null.
			return new JSONArray();
		}

		@Override
		protected void onPostExecute(JSONArray team) {
			// When the pager is not bound, the result is dropped and the list is left unchanged.
			if (playersPager == null) {
				return;
			}
			for (int i = 0; i < team.length(); i++) {
				// Players are appended in order after whatever the list already holds.
				players.add(team.optJSONObject(i));
			}
			playersPager.getAdapter().notifyDataSetChanged();
		}
	}
}
