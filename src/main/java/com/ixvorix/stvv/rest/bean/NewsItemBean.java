package com.ixvorix.stvv.rest.bean;

import com.ixvorix.stvv.rss.PostDataNews;

/**
 * A row of the news list.
 */
public class NewsItemBean {
	private final PostDataNews news;

	public NewsItemBean(PostDataNews news) {
		this.news = news;
	}

	public PostDataNews getNews() {
		return news;
	}
}
