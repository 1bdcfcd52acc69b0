package com.ixvorix.stvv.rss;

import org.json.JSONObject;

/**
 * A news post: the same fields as a gallery post, read from the same JSON.
 */
public class PostDataNews extends PostDataGallery {
	public PostDataNews(JSONObject jsonObject) {
		super(jsonObject);
	}
}
