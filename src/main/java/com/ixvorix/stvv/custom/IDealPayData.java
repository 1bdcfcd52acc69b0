package com.ixvorix.stvv.custom;

/**
 * Bus event: an iDEAL payment went through, or its error.
 */
public class IDealPayData {
    private final boolean result;
    private final String error;

    public IDealPayData(boolean result, String error) {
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
