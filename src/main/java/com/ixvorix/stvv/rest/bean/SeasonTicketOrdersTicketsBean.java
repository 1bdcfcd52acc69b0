/*
 * Holds one ticket of a season-ticket order, filled either through setters or from a JSON object
 * plus an order id given by the caller. The JSON constructor reads the fields in a fixed order and
 * never throws. The first failing read is logged and ends parsing, so every field after it keeps
 * its default. The class is Serializable, so instances can be stored or passed in serialized form.
 */
package com.ixvorix.stvv.rest.bean;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SeasonTicketOrdersTicketsBean implements Serializable {

	/**
	 * These defaults ("" for text, 0.00 for prices, "N" for ticket_cancelled) are what a field
	 * keeps when the JSON constructor stops before reaching it.
	 */
	private int order_id = 0;
	private String ticket_desc = "";
	private String ticket_entrance = "";
	private String ticket_section = "";
	private String ticket_row = "";
	private String ticket_seat = "";
	private double ticket_price = 0.00;
	private double ticket_shipping_price = 0.00;
	private String ticket_cancelled = "N";
	private String barcode = "";
	private String card_serial = "";

	public SeasonTicketOrdersTicketsBean() {

	}

	/**
	 * order_id comes from the caller rather than the JSON, so it is set first and survives any
	 * parsing failure. For example, a missing "ticket_row" key leaves row, seat, both prices,
	 * ticket_cancelled, barcode and card_serial at their defaults. Desc, entrance and section keep
	 * their parsed values.
	 */
	public SeasonTicketOrdersTicketsBean(int order_id, JSONObject json) {
		try {
			setOrder_id(order_id);
			setTicket_desc(json.getString("ticket_desc"));
			setTicket_entrance(json.getString("ticket_entrance"));
			setTicket_section(json.getString("ticket_section"));
			setTicket_row(json.getString("ticket_row"));
			setTicket_seat(json.getString("ticket_seat"));
			// A price is read only when its text is neither empty nor the literal "null", which is
			// what getString returns for a JSON null; otherwise the 0.00 default stays. Text that
			// is present but not numeric makes getDouble throw, which ends parsing.
			if (json.getString("ticket_price") != null && !json.getString("ticket_price").equals("")
					&& !json.getString("ticket_price").equals("null")) {
				setTicket_price(json.getDouble("ticket_price"));
			}
			if (json.getString("ticket_shipping_price") != null && !json.getString("ticket_shipping_price").equals("")
					&& !json.getString("ticket_shipping_price").equals("null")) {
				setTicket_shipping_price(json.getDouble("ticket_shipping_price"));
			}
			// ticket_cancelled is required: a missing key throws, and barcode and card_serial are
			// then never read.
			setTicket_cancelled(json.getString("ticket_cancelled"));

			// barcode and card_serial are optional; without the key the field stays "".
			if (json.has("barcode")) {
				setBarcode(json.getString("barcode"));
			}
			
			if (json.has("card_serial")) {
				setCard_serial(json.getString("card_serial"));
			}
			
		} catch (JSONException e) {
			Log.e("SC_FOR",
					"SeasonTicketOrdersTicketsBean: " + e.getMessage());
		} catch (Exception e) {
			// Any other runtime failure is logged the same way, so the constructor always returns
			// an object.
			Log.e("SC_FOR",
					"SeasonTicketOrdersTicketsBean: " + e.getMessage());
		}
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getTicket_desc() {
		return ticket_desc;
	}

	public void setTicket_desc(String ticket_desc) {
		this.ticket_desc = ticket_desc;
	}

	public String getTicket_entrance() {
		return ticket_entrance;
	}

	public void setTicket_entrance(String ticket_entrance) {
		this.ticket_entrance = ticket_entrance;
	}

	public String getTicket_section() {
		return ticket_section;
	}

	public void setTicket_section(String ticket_section) {
		this.ticket_section = ticket_section;
	}

	public String getTicket_row() {
		return ticket_row;
	}

	public void setTicket_row(String ticket_row) {
		this.ticket_row = ticket_row;
	}

	public String getTicket_seat() {
		return ticket_seat;
	}

	public void setTicket_seat(String ticket_seat) {
		this.ticket_seat = ticket_seat;
	}

	public double getTicket_price() {
		return ticket_price;
	}

	public void setTicket_price(double ticket_price) {
		this.ticket_price = ticket_price;
	}

	public double getTicket_shipping_price() {
		return ticket_shipping_price;
	}

	public void setTicket_shipping_price(double ticket_shipping_price) {
		this.ticket_shipping_price = ticket_shipping_price;
	}

	public String getTicket_cancelled() {
		return ticket_cancelled;
	}

	public void setTicket_cancelled(String ticket_cancelled) {
		this.ticket_cancelled = ticket_cancelled;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getCard_serial() {
		return card_serial;
	}

	public void setCard_serial(String card_serial) {
		this.card_serial = card_serial;
	}

}
