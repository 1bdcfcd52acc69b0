package com.ixvorix.stvv.custom;

/**
 * Bus event: StadiaCacheMain.motmHistory was, or was not, reloaded.
 */
public class MOTMHistoryData {
    private final boolean result;

    public MOTMHistoryData(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
