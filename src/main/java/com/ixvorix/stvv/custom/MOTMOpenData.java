package com.ixvorix.stvv.custom;

/**
 * Bus event: whether the man-of-the-match vote of a match is open.
 */
public class MOTMOpenData {
    private final boolean open;
    private final String message;

    public MOTMOpenData(boolean open, String message) {
        this.open = open;
        this.message = message;
    }

    public boolean isOpen() {
        return open;
    }

    public String getMessage() {
        return message;
    }
}
