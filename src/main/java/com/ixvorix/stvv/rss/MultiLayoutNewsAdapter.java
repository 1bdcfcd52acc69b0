/*
 * Feeds a RecyclerView with news posts, using a large row for the first item, medium rows for the
 * next two and small rows after that. onCreateViewHolder inflates the layout for the view type and
 * attaches the click listeners once per holder. onBindViewHolder fills the views and stores the
 * post in the title and share-button tags, which is where those listeners read it back. Tapping a
 * row opens the post in WebViewVideoActivity, and the share button sends its link through a
 * chooser. Dates are shown relative to the moment the adapter was built, with the raw date text as
 * the fallback.
 */
package com.ixvorix.stvv.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.WebViewVideoActivity;
import com.ixvorix.stvv.rest.bean.NewsItemBean;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MultiLayoutNewsAdapter extends
		RecyclerView.Adapter<MultiLayoutNewsAdapter.NewsHolder> {

	public final static int TYPE_BIG = 1, TYPE_MEDIUM = 2, TYPE_SMALL = 3;
	private final Context mContext;
	private final ArrayList<NewsItemBean> datas;
	private final Activity mActivity;
	/**
	 * Formatted once in the constructor, so every relative date is measured from adapter creation,
	 * not from bind time. Formatting to minutes and parsing back drops the seconds.
	 */
	private final String now;
	private final static int REQUEST_CODE_SHARE = 1111;
	/**
	 * Static, so one formatter and its time zone are shared by every adapter instance. It parses
	 * post dates and the creation time alike as "dd.MM.yyyy HH:mm".
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm", StadiaSettings.DATE_TIME_LOCALE);

	/**
	 * A scratch value rewritten on each bind; it carries nothing from one row to the next.
	 */
	private String createdAtRelative = null;

	public MultiLayoutNewsAdapter(Activity activity, Context context,
			ArrayList<NewsItemBean> dataSets) {

		mActivity = activity;
		mContext = context;
		datas = dataSets;

		// Post dates and the creation time are both read in CET, so the difference between them
		// does not depend on the device time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("CET"));
		now = sdf.format(new Date());
	}

	@Override
	public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		if (viewType == TYPE_BIG) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.rss_item_news_big, parent, false);
		} else if (viewType == TYPE_MEDIUM) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.rss_item_news_medium, parent, false);
		} else {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.rss_item_news_small, parent, false);
		}

		NewsHolder vh = new NewsHolder(v);
		// The listener is set once per holder but reads, at tap time, the post stored in the
		// title's tag, so a recycled row opens the post it currently shows.
		v.setOnClickListener(view -> {
			PostDataNews post = (PostDataNews) view.findViewById(
					R.id.postTitleLabel).getTag();

			if (post != null && mActivity != null) {
				Intent intent = new Intent(mActivity,
						WebViewVideoActivity.class);
				intent.putExtra("link", post.getPostLink());
				intent.putExtra("original_link", post.getPostOriginalLink());
				intent.putExtra("allowSharing", true);

				mActivity.startActivity(intent);
			}
		});

		// The share listener likewise takes the post from the button's own tag, which is set
		// during binding.
		if (vh.ibShare != null) {
			vh.ibShare.setOnClickListener(view -> {
				try {
					PostDataNews post = (PostDataNews) view.getTag();
					if (post != null) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");

						String postLink;
						// The original link is shared when it is non-empty; otherwise the post's
						// own link is used.
						if (post.getPostOriginalLink() != null
								&& !post.getPostOriginalLink().equals("")) {
							postLink = post.getPostOriginalLink();
						} else {
							postLink = post.getPostLink();
						}

						intent.putExtra(Intent.EXTRA_SUBJECT,
								post.getPostTitle());
						intent.putExtra(Intent.EXTRA_TEXT, postLink);
						// The chooser's result comes back to the activity under
						// REQUEST_CODE_SHARE; any failure in this listener is logged, not thrown.
						mActivity.startActivityForResult(
								Intent.createChooser(intent, "Share via"),
								REQUEST_CODE_SHARE);
					}
				} catch (Exception e) {
					Log.e("SC_FOR",
							"PostItemNewsRVAdapter: " + e.getMessage());
				}
			});
		}

		return vh;
	}

	private void openPostLink(View view) {
		String link = view.findViewById(R.id.postTitleLabel).getTag().toString();
		if (link != null && mActivity != null) {
			Intent intent = new Intent(mActivity, WebViewVideoActivity.class);
			intent.putExtra("link", link);
			intent.putExtra("allowSharing", true);

			mActivity.startActivity(intent);
		}
	}

	@Override
	public void onBindViewHolder(NewsHolder holder, int position) {
		// Get item from ArrayList
		PostDataNews post = datas.get(position).getNews();
		// With a thumbnail, the image is loaded at most 500 by 500 and scaled to fit, and the text
		// layout gets image_text_bg. Without one, the recycled image is cleared and base_color is
		// used.
		if (post.getPostThumbUrl() != null && post.getPostThumbUrl().length() > 0) {
			Glide.with(mContext)
					.load(post.getPostThumbUrl())
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(new RequestOptions().override(500, 500))
					.centerInside().into(holder.postImage);
			
		    holder.llNewsText.setBackgroundResource(R.color.image_text_bg);
		} else {
			Glide.with(mContext).clear(holder.postImage);
			holder.llNewsText.setBackgroundResource(R.color.base_color);
		}

		holder.postTitleView.setText(post.getPostTitle());
		// The click and share listeners read the post back from these tags
		holder.postTitleView.setTag(post);
		if (holder.ibShare != null) {
			holder.ibShare.setTag(post);
		}
		try {
			// The post date must match the shared pattern. A zero minimum resolution lets
			// DateUtils pick the unit, so a post 90 minutes older than the creation time is shown
			// in hours, as one hour ago.
			Date then = sdf.parse(post.getPostDate());
			Date nowDate = sdf.parse(now);

			CharSequence ago = DateUtils.getRelativeTimeSpanString(
					then.getTime(), nowDate.getTime(), 0L,
					DateUtils.FORMAT_ABBREV_RELATIVE);
			createdAtRelative = ago.toString();
		} catch (Exception e) {
			createdAtRelative = null;
			Log.e("SC_FOR",
					"PostItemNewsRVAdapter: " + e.getMessage());
		}

		// On any parse failure, the raw date string is shown unchanged.
		if (createdAtRelative != null) {
			holder.postDateView.setText(createdAtRelative);
		} else {
			holder.postDateView.setText(post.getPostDate());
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
		// Parses "yyyy-MM-dd HH:mm:ss" in the device locale, reformats with the given pattern and
		// upper-cases the result. If parsing fails, the input is returned upper-cased, so it must
		// not be null.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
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

	static class NewsHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.postThumb)
		ImageView postImage;
		@BindView(R.id.postDateLabel)
		TextView postDateView;
		@BindView(R.id.postTitleLabel)
		TextView postTitleView;
		@BindView(R.id.llNewsText)
        LinearLayout llNewsText;
		@BindView(R.id.ibShare)
		ImageButton ibShare;

		NewsHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// For five posts the types run big, medium, medium, small, small.
		if (position == 0) {
			return TYPE_BIG;
		} else if (position == 1 || position == 2) {
			return TYPE_MEDIUM;
		} else {
			return TYPE_SMALL;
		}
	}

}
