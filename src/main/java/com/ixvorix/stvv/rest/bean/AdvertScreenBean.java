package com.ixvorix.stvv.rest.bean;

/**
 * A full-screen advert, known by its id.
 */
public class AdvertScreenBean {
    private final String ad_id;

    public AdvertScreenBean(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_id() {
        return ad_id;
    }
}
