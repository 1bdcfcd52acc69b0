package com.ixvorix.stvv.utils;

/**
 * Values from the server's "sources" answer that the screens read.
 */
public class StadiaCache {
    /** The club's privacy page until the sources answer names one. */
    public static String privacyUrl = "https://www.club.example/privacy";
}
