package com.ixvorix.stvv.bean;

/**
 * A tab of the fan-experience screen, as the server's "sources" answer lists it.
 */
public class FanExperianceTab {
    private String id;
    private int order;

    public String getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }
}
