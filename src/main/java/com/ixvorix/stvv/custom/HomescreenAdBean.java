package com.ixvorix.stvv.custom;

/**
 * A downloaded home-screen sponsor image and its link.
 */
public class HomescreenAdBean {
    private final boolean result;
    private final String path;
    private final String link;

    public HomescreenAdBean(boolean result, String path, String link) {
        this.result = result;
        this.path = path;
        this.link = link;
    }
}
