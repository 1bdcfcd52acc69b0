package com.ixvorix.stvv.rest.bean;

/**
 * An advert between the videos, read with Gson; position counts from 1.
 */
public class AdBean {
	private String ad_id;
	private String image;
	private String link;
	private int position;

	public int getPosition() {
		return position;
	}
}
