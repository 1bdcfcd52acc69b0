package com.ixvorix.stvv.custom;

/**
 * Bus event: the status of a payment source (pending, chargeable, consumed, failed or canceled).
 */
public class SourceStatusData {
    private final boolean result;
    private final String status;
    private final String stripeSource;

    public SourceStatusData(boolean result, String status, String stripeSource) {
        this.result = result;
        this.status = status;
        this.stripeSource = stripeSource;
    }

    public boolean isResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public String getStripeSource() {
        return stripeSource;
    }
}
