package com.ixvorix.stvv.custom;

/**
 * Bus event: the balance of a cashless card (0 when unknown).
 */
public class EWalletBalanceData {
    private final double balance;

    public EWalletBalanceData(double balance) {
        this.balance = balance;
    }

    public double getBalance() {
        return balance;
    }
}
