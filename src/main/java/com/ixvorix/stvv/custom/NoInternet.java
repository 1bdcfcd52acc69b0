package com.ixvorix.stvv.custom;

/**
 * Bus event: a request failed for want of a connection.
 */
public class NoInternet {
    private final boolean noInternet;

    public NoInternet(boolean noInternet) {
        this.noInternet = noInternet;
    }

    public boolean isNoInternet() {
        return noInternet;
    }
}
