package com.ixvorix.stvv.rest.bean;

/**
 * The ticketing (or parking) pages for a match, read with Gson from the server's answer.
 */
public class TicketingOrParkingWebViewBean {
    private String ticketing_url;
    private String parking_url;

    public String getTicketingUrl() {
        return ticketing_url;
    }
}
