/*
 * Immutable bus event carrying a success flag and a FanshopOrderDetailsBean, both set in the
 * constructor and returned unchanged by the getters.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.FanshopOrderDetailsBean;

/**
 * Bus event: a shop order's details, or a failure.
 */
public class FanshopOrderDetailsData {
    private final boolean result;
    private final FanshopOrderDetailsBean order;

    public FanshopOrderDetailsData(boolean result, FanshopOrderDetailsBean order) {
        this.result = result;
        this.order = order;
    }

    public boolean isResult() {
        return result;
    }

    public FanshopOrderDetailsBean getOrder() {
        return order;
    }
}
