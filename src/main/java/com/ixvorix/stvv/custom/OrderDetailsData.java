/*
 * Immutable event pairing a success flag with an order's details; both fields are final, set only
 * in the constructor, and the getters return them unchanged.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.OrderDetailsBean;

/**
 * Bus event: an order's details, or a failure.
 */
public class OrderDetailsData {
    private final boolean result;
    private final OrderDetailsBean order;

    public OrderDetailsData(boolean result, OrderDetailsBean order) {
        this.result = result;
        this.order = order;
    }

    public boolean isResult() {
        return result;
    }

    public OrderDetailsBean getOrder() {
        return order;
    }
}
