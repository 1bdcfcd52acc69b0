package com.ixvorix.stvv.rest.bean;

/**
 * A shop order, read with Gson from the whole answer.
 */
public class FanshopOrderDetailsBean {
    private String order_id;
    private String status;
    private double total;

    public String getStatus() {
        return status;
    }
}
