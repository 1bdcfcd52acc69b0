package com.ixvorix.stvv.rest.bean;

/**
 * The season-ticket pages, read with Gson from the server's answer.
 */
public class SeasonTicketingWebViewBean {
    private String season_url;

    public String getSeasonUrl() {
        return season_url;
    }
}
