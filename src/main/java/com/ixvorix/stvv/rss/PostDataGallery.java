/*
 * Holds one gallery post read from a JSON object: title, optional image URL, link, optional
 * original link and published date. Reading stops at the first missing required key, leaving later
 * fields at their defaults, and errors are logged rather than thrown. The description is set only
 * through its setter and otherwise stays "".
 */
package com.ixvorix.stvv.rss;

import android.text.Html;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDataGallery {

	/**
	 * Null rather than "" when no "image" key is given.
	 */
	private String postThumbUrl = null;
	private String postTitle = "";
	private String postDescription = "";
	private String postDate = "";
	private String postLink = "";
	private String postOriginalLink = "";

	public PostDataGallery() {

	}

	public PostDataGallery(JSONObject jsonObject) {
		try {
			// Html.fromHtml turns markup and entities into styled text, and concatenating with ""
			// reduces it to a plain string, so "A &amp; B" is stored as "A & B". A missing title
			// throws before any other field is set.
			setPostTitle("" + Html.fromHtml(jsonObject.getString("title")));

			if (jsonObject.has("image")) {
				setPostThumbUrl(jsonObject.getString("image"));
			}

			// link is required; if it is missing, original_link and the date stay at their ""
			// defaults.
			setPostLink(jsonObject.getString("link"));

			if (jsonObject.has("original_link")) {
				// An empty original link is not stored, which leaves the default "".
				if (jsonObject.getString("original_link") != null
						&& !jsonObject.getString("original_link").equals("")) {
					setPostOriginalLink(jsonObject
							.getString("original_link"));
				}
			}

			// The date is kept as the raw string from "published" and is not parsed.
			setPostDate(jsonObject.getString("published"));

		} catch (NumberFormatException e) {
			Log.e("SC_FOR", "PostDataNews 1: " + e.getMessage());
		} catch (JSONException e) {
			Log.e("SC_FOR", "PostDataNews 2: " + e.getMessage());
		}
	}

	public String getPostThumbUrl() {
		return postThumbUrl;
	}

	public void setPostThumbUrl(String postThumbUrl) {
		this.postThumbUrl = postThumbUrl;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getPostLink() {
		return postLink;
	}

	public void setPostLink(String postLink) {
		this.postLink = postLink;
	}

	public String getPostOriginalLink() {
		return postOriginalLink;
	}

	public void setPostOriginalLink(String postOriginalLink) {
		this.postOriginalLink = postOriginalLink;
	}

	public String getPostDescription() {
		return postDescription;
	}

	public void setPostDescription(String postDescription) {
		this.postDescription = postDescription;
	}

}
