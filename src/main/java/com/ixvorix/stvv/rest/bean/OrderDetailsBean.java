package com.ixvorix.stvv.rest.bean;

/**
 * An order, read with Gson from the whole answer.
 */
public class OrderDetailsBean {
    private String order_guid;
    private String status;
    private double total;

    public String getStatus() {
        return status;
    }
}
