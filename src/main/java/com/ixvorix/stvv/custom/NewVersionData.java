package com.ixvorix.stvv.custom;

/**
 * Bus event: the server offers a newer version of the app at link.
 */
public class NewVersionData {
    private final int versionCode;
    private final String link;

    public NewVersionData(int versionCode, String link) {
        this.versionCode = versionCode;
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
