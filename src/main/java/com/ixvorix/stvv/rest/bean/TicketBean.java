package com.ixvorix.stvv.rest.bean;

/**
 * A ticket order, read with Gson from the server's answer.
 */
public class TicketBean {
    private String order_guid;
    private String match_id;
    private String status;
    private int quantity;

    public String getStatus() {
        return status;
    }
}
