/*
 * Holds one TV video's id, image, title and video address, fixed at construction. Only the title
 * and video address are read back.
 */
package com.ixvorix.stvv.rest.bean;

/**
 * A video of the club's TV.
 */
public class PostDataVideoTv {
	private final String id;
	private final String image;
	private final String title;
	private final String video;

	public PostDataVideoTv(String id, String image, String title, String video) {
		this.id = id;
		this.image = image;
		this.title = title;
		this.video = video;
	}

	public String getTitle() {
		return title;
	}

	public String getVideo() {
		return video;
	}
}
