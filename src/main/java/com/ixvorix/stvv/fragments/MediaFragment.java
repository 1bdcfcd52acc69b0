/*
 * Pages the club's video feed into a RecyclerView. load starts one RestDataVideoControllerAsync
 * for a single page; that task fills the static videos list. The RestDataVideoControllerFinished
 * bus event then makes onVideosLoaded rebuild the shown list from videos. The loading flag stops
 * the scroll listener from starting a second page while one is in flight, and refresh clears
 * videos and restarts at page 1. The fragment is registered on the bus only from onCreateView to
 * onDestroyView.
 */
package com.ixvorix.stvv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvorix.stvv.R;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.RestDataVideoControllerFinished;
import com.ixvorix.stvv.rest.RestDataVideoControllerAsync;
import com.ixvorix.stvv.rest.bean.VideoItemBean;
import com.ixvorix.stvv.rss.MultiLayoutVideosAdapter;
import com.ixvorix.stvv.utils.HttpUtilsLinks;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The club's videos in a pull-to-refresh list; the next page loads at the end of the list until
 * the last page. The task fills videos with video and advert rows; the list shows the videos.
 */
public class MediaFragment extends Fragment {
	/**
	 * Static, so it outlives any single view; refresh must clear it, or earlier pages would show
	 * again.
	 */
	public static ArrayList<VideoItemBean> videos = new ArrayList<VideoItemBean>();
	/**
	 * Once true, the scroll listener stops asking for pages; within this class only refresh sets
	 * it, and only to false.
	 */
	public static boolean lastPage = false;
	private static final int PAGE_SIZE = 10;

	@BindView(R.id.srlMedia) SwipeRefreshLayout srlMedia;
	@BindView(R.id.rvMedia) RecyclerView rvMedia;
	/**
	 * Backing list of the adapter; it is cleared and refilled rather than replaced, so the adapter
	 * keeps pointing at this same instance.
	 */
	private final ArrayList<VideoItemBean> shown = new ArrayList<VideoItemBean>();
	/**
	 * Number of the page requested last; the scroll listener asks for page + 1.
	 */
	private int page = 0;
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media, container, false);
		ButterKnife.bind(this, view);
		rvMedia.setLayoutManager(new LinearLayoutManager(getContext()));
		rvMedia.setAdapter(new MultiLayoutVideosAdapter(getActivity(), getContext(), shown));
		rvMedia.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// Fires when the last shown row becomes visible, e.g. with 10 rows when position 9
				// appears; the loading flag keeps further scroll events from starting the same
				// page again.
				if (!loading && !lastPage && manager.findLastVisibleItemPosition() == shown.size() - 1) {
					load(page + 1);
				}
			}
		});
		srlMedia.setOnRefreshListener(this::refresh);
		BusProvider.getInstance().register(this);
		// Runs after registering on the bus, so the finish event of the first page reaches
		// onVideosLoaded.
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.getInstance().unregister(this);
	}

	private void refresh() {
		// Drops all earlier pages; shown keeps its old rows until the next finish event rebuilds
		// it.
		videos.clear();
		lastPage = false;
		load(1);
	}

	private void load(int page) {
		// The page number is stored before the task starts, so the next scroll asks for the page
		// after this one.
		this.page = page;
		loading = true;
		RestDataVideoControllerAsync task = new RestDataVideoControllerAsync(getActivity(), getContext(), HttpUtilsLinks.FEED_URL);
		task.setShowDialog(false);
		task.setItemsCount(PAGE_SIZE);
		task.setSwipeLayout(srlMedia);
		task.setPage(page);
		task.execute("");
	}

	@Subscribe
	public void onVideosLoaded(RestDataVideoControllerFinished finished) {
		loading = false;
		// Rebuilds from all pages in videos instead of appending, so no row is added twice; only
		// items of type 1 are kept.
		shown.clear();
		for (VideoItemBean item : videos) {
			if (item.getItemType() == 1) {
				shown.add(item);
			}
		}
		// A full notify is used because the whole list was replaced.
		rvMedia.getAdapter().notifyDataSetChanged();
	}
}
