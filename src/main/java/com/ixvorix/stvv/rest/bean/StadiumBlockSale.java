/*
 * Holds sale settings for one block of a venue: block and venue ids, a delivery flag and a list of
 * product ids, read from a JSON object or left at defaults. Both constructors create an empty
 * product list, so getProducts returns a list rather than null unless setProducts replaces it.
 * Failures while reading are logged rather than thrown.
 */
package com.ixvorix.stvv.rest.bean;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StadiumBlockSale {

	private int blockId = 0;
	private int venueId = 0;
	private boolean delivery = false;
	/**
	 * Product ids, in the order they appear in the JSON array.
	 */
	private ArrayList<Integer> products;

	public StadiumBlockSale() {
		blockId = 0;
		venueId = 0;
		delivery = false;
		products = new ArrayList<Integer>();
	}

	public StadiumBlockSale(JSONObject jsonObject) {
		this.blockId = 0;
		this.venueId = 0;
		this.delivery = false;
		products = new ArrayList<Integer>();
		try {
			// block_id and venue_id are required; if either is missing, delivery and products are
			// skipped and the list stays empty.
			setBlockId(jsonObject.getInt("block_id"));
			setVenueId(jsonObject.getInt("venue_id"));

			if (jsonObject.has("delivery")) {
				// delivery is optional and is true only for the string "1".
				setDelivery("1".equals(jsonObject.getString("delivery")));
			}
			
			if (jsonObject.has("products")) {
				JSONArray productsJSONArray = jsonObject.getJSONArray("products");
				for (int i=0; i<productsJSONArray.length(); i++) {
					// Each element has its own try, so one unreadable element is logged and
					// skipped while the rest are kept; an array of 3, "x", 5 yields [3, 5].
					try {
						products.add(productsJSONArray.getInt(i));
					} catch (JSONException e) {
						Log.e("SC_FOR","StadiumBlockSale: " + e.getMessage());
					}
				}
			}
			
		} catch (NumberFormatException e) {
			Log.e("SC_FOR", "StadiumBlockSale: " + e.getMessage());
		} catch (JSONException e) {
			Log.e("SC_FOR", "StadiumBlockSale: " + e.getMessage());
		}
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public int getVenueId() {
		return venueId;
	}

	public void setVenueId(int venueId) {
		this.venueId = venueId;
	}

	public boolean isDelivery() {
		return delivery;
	}

	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
	}

	/**
	 * Returns the live list, so changes made by the caller are seen by this object.
	 */
	public ArrayList<Integer> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Integer> products) {
		this.products = products;
	}

}
