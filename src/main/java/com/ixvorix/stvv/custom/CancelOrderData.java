package com.ixvorix.stvv.custom;

/**
 * Bus event: an order was cancelled, or the error.
 */
public class CancelOrderData {
    private final boolean result;
    private final String error;

    public CancelOrderData(boolean result, String error) {
        this.result = result;
        this.error = error;
    }

    public boolean isResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
