package com.ixvorix.stvv.rest.bean;

import com.ixvorix.stvv.rss.PostDataVideo;

/**
 * A row of the media list: a video (type 1) or an advert (type 2).
 */
public class VideoItemBean {
	private final int itemType;
	private final PostDataVideo video;
	private final AdBean ad;

	public VideoItemBean(int itemType, PostDataVideo video, AdBean ad) {
		this.itemType = itemType;
		this.video = video;
		this.ad = ad;
	}

	public int getItemType() {
		return itemType;
	}

	public PostDataVideo getVideo() {
		return video;
	}
}
