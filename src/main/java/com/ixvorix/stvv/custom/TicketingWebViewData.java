package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.TicketingOrParkingWebViewBean;

/**
 * Bus event: the ticketing pages for a match, or a failure.
 */
public class TicketingWebViewData {
    private final boolean result;
    private final TicketingOrParkingWebViewBean webViews;

    public TicketingWebViewData(boolean result, TicketingOrParkingWebViewBean webViews) {
        this.result = result;
        this.webViews = webViews;
    }

    public boolean isResult() {
        return result;
    }

    public TicketingOrParkingWebViewBean getWebViews() {
        return webViews;
    }
}
