/*
 * Carries one channel video as nine strings fixed by the constructor: id, description, thumbnail,
 * title, date, link, views, likes and an original link. Only the thumbnail, title, date and link
 * have getters, so those four are what other code can read. No value is parsed: the date and
 * counts stay as given.
 */
package com.ixvorix.stvv.rss;

/**
 * A video of the club's channel.
 */
public class PostDataVideo {
	private final String postId;
	private final String postDescription;
	private final String postThumbUrl;
	private final String postTitle;
	private final String postDate;
	private final String postLink;
	private final String postViews;
	private final String postLikes;
	private final String postOriginalLink;

	public PostDataVideo(String postId, String postDescription, String postThumbUrl, String postTitle, String postDate,
			String postLink, String postViews, String postLikes, String postOriginalLink) {
		this.postId = postId;
		this.postDescription = postDescription;
		this.postThumbUrl = postThumbUrl;
		this.postTitle = postTitle;
		this.postDate = postDate;
		this.postLink = postLink;
		this.postViews = postViews;
		this.postLikes = postLikes;
		this.postOriginalLink = postOriginalLink;
	}

	public String getPostThumbUrl() {
		return postThumbUrl;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public String getPostDate() {
		return postDate;
	}

	public String getPostLink() {
		return postLink;
	}
}
