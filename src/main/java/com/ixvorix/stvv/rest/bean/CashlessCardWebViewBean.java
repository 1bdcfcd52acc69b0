package com.ixvorix.stvv.rest.bean;

/**
 * The cashless card's page, read with Gson from the whole answer.
 */
public class CashlessCardWebViewBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
