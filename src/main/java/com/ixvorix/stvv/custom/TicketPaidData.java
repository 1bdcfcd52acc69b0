/*
 * Immutable event pairing a success flag with the paid order bean; both are final, set only in the
 * constructor, and returned by the getters as given.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.TicketPaidBean;

/**
 * Bus event: a paid ticket order, or a failure.
 */
public class TicketPaidData {
    private final boolean result;
    private final TicketPaidBean order;

    public TicketPaidData(boolean result, TicketPaidBean order) {
        this.result = result;
        this.order = order;
    }

    public boolean isResult() {
        return result;
    }

    public TicketPaidBean getOrder() {
        return order;
    }
}
