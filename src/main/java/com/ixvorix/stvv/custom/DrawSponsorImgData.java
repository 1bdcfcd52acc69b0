package com.ixvorix.stvv.custom;

/**
 * Bus event: the sponsor images' addresses are known; redraw them.
 */
public class DrawSponsorImgData {
    private final boolean result;
    private final String path;

    public DrawSponsorImgData(boolean result, String path) {
        this.result = result;
        this.path = path;
    }
}
