package com.ixvorix.stvv.rest.bean;

/**
 * A paid ticket order, read with Gson from the server's answer.
 */
public class TicketPaidBean {
    private String order_id;
    private String status;
    private double amount;

    public String getOrderId() {
        return order_id;
    }
}
