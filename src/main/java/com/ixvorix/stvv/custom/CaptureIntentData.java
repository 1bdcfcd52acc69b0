package com.ixvorix.stvv.custom;

/**
 * Bus event: a payment was captured, or the error.
 */
public class CaptureIntentData {
    private final boolean result;
    private final String error;

    public CaptureIntentData(boolean result, String error) {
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
