package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.TicketBean;

/**
 * Bus event: a ticket order's details, or a failure.
 */
public class TicketData {
    private final boolean result;
    private final TicketBean ticket;

    public TicketData(boolean result, TicketBean ticket) {
        this.result = result;
        this.ticket = ticket;
    }

    public boolean isResult() {
        return result;
    }

    public TicketBean getTicket() {
        return ticket;
    }
}
