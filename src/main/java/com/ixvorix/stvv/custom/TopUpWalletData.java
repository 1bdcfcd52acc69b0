/*
 * Immutable event pairing a success flag with the top-up order bean; both are final, set only in
 * the constructor, and returned by the getters as given.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.TopUpWalletBean;

/**
 * Bus event: a wallet top-up order, or a failure.
 */
public class TopUpWalletData {
    private final boolean result;
    private final TopUpWalletBean topUp;

    public TopUpWalletData(boolean result, TopUpWalletBean topUp) {
        this.result = result;
        this.topUp = topUp;
    }

    public boolean isResult() {
        return result;
    }

    public TopUpWalletBean getTopUp() {
        return topUp;
    }
}
