/*
 * Feeds a RecyclerView with video posts, using a large row for the first item, medium rows for the
 * next two and small rows afterwards. Binding loads the thumbnail, sets the title and stores the
 * post link in the title's tag. The row click listener, created with each holder, reads that tag
 * and opens the link. Dates are shown relative to the moment the adapter was built, falling back
 * to a reformatted date.
 */
package com.ixvorix.stvv.rss;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.WebViewVideoActivity;
import com.ixvorix.stvv.rest.bean.VideoItemBean;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MultiLayoutVideosAdapter extends
		RecyclerView.Adapter<MultiLayoutVideosAdapter.VideoHolder> {

	public final static int TYPE_BIG = 1, TYPE_MEDIUM = 2, TYPE_SMALL = 3;
	private final Context mContext;
	private final ArrayList<VideoItemBean> datas;
	private final Activity mActivity;
	/**
	 * Captured once in the constructor, so relative dates are measured from adapter creation.
	 */
	private final String now;
	/**
	 * Static and shared by every instance; month abbreviations are parsed in
	 * StadiaSettings.DATE_TIME_LOCALE. The constructor sets it to CET, so post dates and the
	 * creation time use one zone.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"dd MMM yyyy HH:mm:ss", StadiaSettings.DATE_TIME_LOCALE);

	private String createdAtRelative = null;

	public MultiLayoutVideosAdapter(Activity activity, Context context,
			ArrayList<VideoItemBean> dataSets) {

		mActivity = activity;
		mContext = context;
		datas = dataSets;

		sdf.setTimeZone(TimeZone.getTimeZone("CET"));
		now = sdf.format(new Date());
	}

	@Override
	public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;

		if (viewType == TYPE_BIG) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.rss_item_video_big, parent, false);
		} else if (viewType == TYPE_MEDIUM) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.rss_item_video_medium, parent, false);
		} else {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.rss_item_video_small, parent, false);
		}

		VideoHolder vh = new VideoHolder(v);
		// Reads the link from the tag set at bind time, so a recycled row opens the video it
		// currently shows.
		v.setOnClickListener(view -> {

			String link = view.findViewById(R.id.postTitleLabel).getTag()
					.toString();

			if (link != null && mActivity != null) {
				try {
					// The link is first offered to any app that can view its URI. If none can, the
					// catch opens it in WebViewVideoActivity instead.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(link));
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					Intent intent = new Intent(mActivity,
							WebViewVideoActivity.class);
					intent.putExtra("link", link);
					mActivity.startActivity(intent);
				}
			}
		});

		return vh;
	}

	@Override
	public void onBindViewHolder(VideoHolder holder, int position) {
		// Get item from ArrayList
		PostDataVideo post = datas.get(position).getVideo();
		// With an empty or null URL no image request is made, and the reused row's picture is
		// cleared.
		if (post.getPostThumbUrl() != null
				&& !"".equals(post.getPostThumbUrl())) {
			Glide.with(mContext)
					.load(post.getPostThumbUrl())
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(new RequestOptions().override(500, 500))
					.centerInside().into(holder.postThumb);
		} else {
			Glide.with(mContext).clear(holder.postThumb);
		}
		holder.postTitleView.setText(post.getPostTitle());
		// The row click listener depends on this tag being the link string.
		holder.postTitleView.setTag(post.getPostLink());
		try {
			Date then = sdf.parse(post.getPostDate());
			Date nowDate = sdf.parse(now);

			// A zero minimum resolution lets DateUtils choose the unit, so a video two days older
			// than the creation time is shown in days.
			CharSequence ago = DateUtils.getRelativeTimeSpanString(
					then.getTime(), nowDate.getTime(), 0L,
					DateUtils.FORMAT_ABBREV_RELATIVE);
			createdAtRelative = ago.toString();
		} catch (Exception e) {
			createdAtRelative = null;
			Log.e("SC_FOR",
					"PostItemNewsRVAdapter: " + e.getMessage());
		}

		if (createdAtRelative != null) {
			holder.postDateView.setText(createdAtRelative);
		} else {
			// When the shared formatter fails, formatDate retries in the device locale and prints
			// day, full month and year; if that fails too, the raw text is shown upper-cased.
			holder.postDateView.setText(formatDate(post.getPostDate(), "dd MMMM yyyy"));
		}
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	/**
	 * Format date.
	 * 
	 * @param datePublished
	 *            Published date.
	 * @return formatted date
	 */

	private String formatDate(String datePublished, String pattern) {
		// The source pattern is the same as the shared formatter's, but the device locale is used,
		// so month abbreviations from that locale can parse here. The input must not be null,
		// since it is upper-cased even when parsing fails.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss",
					mActivity.getResources().getConfiguration().locale);
			Date date = sdf.parse(datePublished);
			datePublished = new SimpleDateFormat(pattern,
					mActivity.getResources().getConfiguration().locale)
					.format(date);

		} catch (Exception e) {
			Log.d("formatDate", e.toString());
		}
		return datePublished.toUpperCase();
	}

	public static class VideoHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.postThumb)
		ImageView postThumb;
		@BindView(R.id.postDateLabel)
		TextView postDateView;
		@BindView(R.id.postTitleLabel)
		TextView postTitleView;

		public VideoHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives TYPE_BIG, positions 1 and 2 give TYPE_MEDIUM, and position 3 onwards
		// gives TYPE_SMALL.
		if (position == 0) {
			return TYPE_BIG;
		} else if (position == 1 || position == 2) {
			return TYPE_MEDIUM;
		} else {
			return TYPE_SMALL;
		}
	}

}
