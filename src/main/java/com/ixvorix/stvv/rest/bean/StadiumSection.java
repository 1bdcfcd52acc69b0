/*
 * Describes one stadium section with its code and, when the JSON supplies them, its blocks, each
 * built by the StadiumBlock JSON constructor. Errors are logged and never thrown, so a partly read
 * section can result.
 */
package com.ixvorix.stvv.rest.bean;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StadiumSection {

	private int id = 0;
	private String code = null;
	/**
	 * Stays null when the JSON has no "blocks" key, so callers must handle a null list, not only
	 * an empty one.
	 */
	private ArrayList<StadiumBlock> blocks = null;

	public StadiumSection() {

	}

	public StadiumSection(JSONObject jsonObject) {
		try {
			setId(Integer.parseInt(jsonObject.getString("id")));
			setCode(jsonObject.getString("code"));

			if (jsonObject.has("blocks")) {
				JSONArray blocksJSONArray = jsonObject.getJSONArray("blocks");
				blocks = new ArrayList<StadiumBlock>();
				for (int i = 0; i < blocksJSONArray.length(); i++) {
					try {
						// An element that is not a JSON object fails the cast with
						// ClassCastException, which the inner catch does not handle. It reaches
						// the outer catch, ends the loop, and keeps only the blocks added before
						// it.
						JSONObject blockJSONObject = (JSONObject) blocksJSONArray.get(i);
						// A block with bad fields is still added, since StadiumBlock logs its own
						// errors instead of throwing.
						blocks.add(new StadiumBlock(blockJSONObject));
					} catch (JSONException e) {
						Log.e("SC_FOR", "StadiumSection: " + e.getMessage());
					}
				}
			}

		} catch (JSONException e) {
			Log.e("SC_FOR", "StadiumSection: " + e.getMessage());
		} catch (Exception e) {
			Log.e("SC_FOR", "StadiumSection: " + e.getMessage());
		}
	}

	/**
	 * Yields the code, which is null if it was never read.
	 */
	@Override
	public String toString() {
		return code;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<StadiumBlock> getBlocks() {
		return blocks;
	}

	public void setBlocks(ArrayList<StadiumBlock> blocks) {
		this.blocks = blocks;
	}

}
