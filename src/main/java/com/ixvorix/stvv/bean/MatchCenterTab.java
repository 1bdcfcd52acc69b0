package com.ixvorix.stvv.bean;

/**
 * A tab of the match centre, as the server's "sources" answer lists it.
 */
public class MatchCenterTab {
    private String id;
    private int order;
}
