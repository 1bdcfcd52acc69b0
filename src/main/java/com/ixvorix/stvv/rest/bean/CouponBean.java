package com.ixvorix.stvv.rest.bean;

/**
 * A coupon, read with Gson.
 */
public class CouponBean {
    private String code;
    private String description;
    private double discount;

    public String getDescription() {
        return description;
    }
}
