package com.ixvorix.stvv.custom;

/**
 * A downloaded special sponsor image and its link.
 */
public class SpecialAdBean {
    private final boolean result;
    private final String path;
    private final String link;

    public SpecialAdBean(boolean result, String path, String link) {
        this.result = result;
        this.path = path;
        this.link = link;
    }
}
