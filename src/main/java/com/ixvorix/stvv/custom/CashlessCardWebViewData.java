/*
 * Immutable bus event holding a success flag and a CashlessCardWebViewBean page, both given to the
 * constructor and returned unchanged by the getters.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.CashlessCardWebViewBean;

/**
 * Bus event: the cashless card's page, or a failure.
 */
public class CashlessCardWebViewData {
    private final boolean result;
    private final CashlessCardWebViewBean webView;

    public CashlessCardWebViewData(boolean result, CashlessCardWebViewBean webView) {
        this.result = result;
        this.webView = webView;
    }

    public boolean isResult() {
        return result;
    }

    public CashlessCardWebViewBean getWebView() {
        return webView;
    }
}
