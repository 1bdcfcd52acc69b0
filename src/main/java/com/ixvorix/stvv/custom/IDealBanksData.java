/*
 * Immutable event pairing a success flag with the bank list, both set once in the constructor; the
 * list is kept by reference, not copied.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.IDealBank;
import java.util.ArrayList;

/**
 * Bus event: the banks iDEAL offers.
 */
public class IDealBanksData {
    private final boolean result;
    private final ArrayList<IDealBank> banks;

    public IDealBanksData(boolean result, ArrayList<IDealBank> banks) {
        this.result = result;
        this.banks = banks;
    }

    public boolean isResult() {
        return result;
    }

    public ArrayList<IDealBank> getBanks() {
        return banks;
    }
}
