/*
 * Immutable event pairing a success flag with the season-ticket page bean; both are final, and the
 * bean is kept by reference, so getWebViews returns the same object that was passed in.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.SeasonTicketingWebViewBean;

/**
 * Bus event: the season-ticket pages, or a failure.
 */
public class SeasonTicketingWebViewData {
    private final boolean result;
    private final SeasonTicketingWebViewBean webViews;

    public SeasonTicketingWebViewData(boolean result, SeasonTicketingWebViewBean webViews) {
        this.result = result;
        this.webViews = webViews;
    }

    public boolean isResult() {
        return result;
    }

    public SeasonTicketingWebViewBean getWebViews() {
        return webViews;
    }
}
