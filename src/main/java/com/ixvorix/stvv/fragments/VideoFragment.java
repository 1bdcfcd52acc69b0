package com.ixvorix.stvv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The club's TV videos by title; a row plays its video.
 */
public class VideoFragment extends Fragment {
	public static ArrayList<PostDataVideoTv> videos = new ArrayList<PostDataVideoTv>();
	public static boolean lastPage = false;

	@BindView(R.id.lvVideos) ListView lvVideos;
	private ArrayAdapter<String> titles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		ButterKnife.bind(this, view);
		titles = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1);
		lvVideos.setAdapter(titles);
		lvVideos.setOnItemClickListener((parent, row, position, id) -> {
			Intent intent = new Intent(getActivity(), WebViewVideoActivity.class);
			intent.putExtra("link", videos.get(position).getVideo());
			startActivity(intent);
		});
		BusProvider.getInstance().register(this);
		videos.clear();
		lastPage = false;
		RestDataVideoTvAsync task = new RestDataVideoTvAsync(getActivity(), getContext());
		task.setShowDialog(false);
		task.setPage(1);
		task.execute("");
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onVideosLoaded(RestDataVideoTvAsyncFinished finished) {
		titles.clear();
		for (PostDataVideoTv video : videos) {
			titles.add(video.getTitle());
		}
	}
}
