package com.ixvorix.stvv.utils;

/**
 * Values from the server's "sources" answer that the screens read.
 */
public class StadiaCache {
    public static String privacyUrl = null;
}
