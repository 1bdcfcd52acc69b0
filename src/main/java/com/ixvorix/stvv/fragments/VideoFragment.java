/*
 * Pages TV videos into a ListView of titles. load runs RestDataVideoTvAsync for one page. On
 * RestDataVideoTvAsyncFinished, the adapter is refilled from every entry of the static videos
 * list, so row n always matches videos entry n, and the click handler relies on that to find the
 * link. The loading flag and lastPage gate the scroll listener, and each new view clears videos
 * and starts over at page 1.
 */
package com.ixvorix.stvv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.WebViewVideoActivity;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.RestDataVideoTvAsyncFinished;
import com.ixvorix.stvv.rest.RestDataVideoTvAsync;
import com.ixvorix.stvv.rest.bean.PostDataVideoTv;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The club's TV videos by title; a row plays its video. The next page loads at the end of the
 * list until the last page.
 */
public class VideoFragment extends Fragment {
	/**
	 * Static list filled by the loading task; list row positions index straight into it.
	 */
	public static ArrayList<PostDataVideoTv> videos = new ArrayList<PostDataVideoTv>();
	public static boolean lastPage = false;

	@BindView(R.id.lvVideos) ListView lvVideos;
	/**
	 * Holds only the titles; its positions line up with videos because it is rebuilt from the
	 * whole list on each event.
	 */
	private ArrayAdapter<String> titles;
	private int page = 0;
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		ButterKnife.bind(this, view);
		titles = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		lvVideos.setAdapter(titles);
		lvVideos.setOnItemClickListener((parent, row, position, id) -> {
			Intent intent = new Intent(getActivity(), WebViewVideoActivity.class);
			// The row position indexes videos directly, e.g. the third row plays videos.get(2);
			// the player receives the URL under the "link" extra.
			intent.putExtra("link", videos.get(position).getVideo());
			startActivity(intent);
		});
		lvVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible: with 20 rows and 8 on screen,
				// firstVisibleItem 12 gives 12 + 8 = 20. The totalItemCount > 0 check keeps an
				// empty list, where 0 + 0 == 0, from paging before any data has arrived.
				if (!loading && !lastPage && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
					load(page + 1);
				}
			}
		});
		// Registers before clearing and loading, so the event for the first page arrives; clearing
		// the static list drops pages kept from an earlier view.
		BusProvider.getInstance().register(this);
		videos.clear();
		lastPage = false;
		load(1);
		return view;
	}

	private void load(int page) {
		this.page = page;
		loading = true;
		RestDataVideoTvAsync task = new RestDataVideoTvAsync(getActivity(), getContext());
		task.setShowDialog(false);
		task.setPage(page);
		task.execute("");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onVideosLoaded(RestDataVideoTvAsyncFinished finished) {
		loading = false;
		// Empties the adapter and adds every title, not only the new page; each add notifies the
		// ListView.
		titles.clear();
		for (PostDataVideoTv video : videos) {
			titles.add(video.getTitle());
		}
	}
}
