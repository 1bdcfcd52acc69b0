package com.ixvorix.stvv.custom;

/**
 * Bus event: a new home background was downloaded to StadiaCacheMain.homeBgFilepath.
 */
public class HomeBgChanged {
    private final boolean changed;

    public HomeBgChanged(boolean changed) {
        this.changed = changed;
    }
}
