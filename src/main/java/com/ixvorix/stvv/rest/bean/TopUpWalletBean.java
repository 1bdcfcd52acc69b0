package com.ixvorix.stvv.rest.bean;

/**
 * A wallet top-up order, read with Gson from the whole answer.
 */
public class TopUpWalletBean {
    private String topup_transaction_id;
    private String status;
    private double amount;

    public double getAmount() {
        return amount;
    }
}
