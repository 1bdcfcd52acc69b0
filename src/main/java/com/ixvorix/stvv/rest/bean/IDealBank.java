package com.ixvorix.stvv.rest.bean;

/**
 * A bank of iDEAL, read with Gson.
 */
public class IDealBank {
    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
