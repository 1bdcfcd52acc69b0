/*
 * Describes one stadium block, built empty or from a JSON object whose id and flags arrive as
 * strings. Parsing stops at the first failure, which is logged, and later fields keep their
 * defaults; toString shows the block code.
 */
package com.ixvorix.stvv.rest.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StadiumBlock {
	
	private int 		id 			= 0;
	private String		code		= null;
	private String 		seatingType = null;
	private boolean 	normal 		= true;
	private boolean 	disabled 	= false;
	private boolean 	box 		= false;
	
	public StadiumBlock() {
		
	}
	
	public StadiumBlock(JSONObject jsonObjectBlock) {
		try {
			// The id must be integer text: "12" gives 12, while "12a" throws NumberFormatException
			// and leaves every field at its default.
			setId(Integer.parseInt(jsonObjectBlock.getString("id")));
			setCode(jsonObjectBlock.getString("code"));
			setSeatingType(jsonObjectBlock.getString("seat"));
			// Each flag is true only for the exact string "1"; "0", "true" or any other text gives
			// false. So normal, which starts true, becomes false unless the JSON says "1".
			setNormal("1".equals(jsonObjectBlock.getString("normal")));
			setDisabled("1".equals(jsonObjectBlock.getString("disabled")));
			setBox("1".equals(jsonObjectBlock.getString("box")));
			
		} catch (NumberFormatException e) {
			Log.e("SC_FOR", "StadiumBlock: " + e.getMessage()); 
		} catch (JSONException e) {
			Log.e("SC_FOR", "StadiumBlock: " + e.getMessage()); 
		}
	}
	
	/**
	 * Returns the code, which is null for a block built empty or when parsing failed before the
	 * code was read.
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

	public String getSeatingType() {
		return seatingType;
	}

	public void setSeatingType(String seatingType) {
		this.seatingType = seatingType;
	}

	public boolean isNormal() {
		return normal;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isBox() {
		return box;
	}

	public void setBox(boolean box) {
		this.box = box;
	}

}
