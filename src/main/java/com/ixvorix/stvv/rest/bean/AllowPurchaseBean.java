/*
 * A plain holder with no logic: callers fill it field by field through the setters and read back
 * the login flag, the verified flag and the match id. Every field keeps its Java default, false or
 * null, until its setter is called.
 */
package com.ixvorix.stvv.rest.bean;

/**
 * Whether the customer may buy, and what to show when not.
 */
public class AllowPurchaseBean {
    /**
     * Defaults to false, so a bean whose setter was never called does not demand a login.
     */
    private boolean loginRequired;
    private boolean idinEnabled;
    private boolean verified;
    private String message;
    private String buttonText;
    private String buttonUrl;
    private String idinUrl;
    private String matchId;
    private String type;

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public void setIdinEnabled(boolean idinEnabled) {
        this.idinEnabled = idinEnabled;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    /**
     * Writes idinUrl, although the setter name is spelled setIDinUrl.
     */
    public void setIDinUrl(String idinUrl) {
        this.idinUrl = idinUrl;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
