package com.ixvorix.stvv.wispr.util;

/**
 * WISPr 1.0 response and message codes, and the app's own results of a login.
 */
public final class WISPrConstants {
    /** ResponseCode values of the WISPr 1.0 replies. */
    public static final String WISPR_RESPONSE_CODE_NO_ERROR = "0";
    public static final String WISPR_RESPONSE_CODE_LOGIN_SUCCEEDED = "50";
    public static final String WISPR_RESPONSE_CODE_LOGIN_FAILED = "100";
    public static final String WISPR_RESPONSE_CODE_RADIUS_ERROR = "102";
    public static final String WISPR_RESPONSE_CODE_LOGIN_ABORTED = "151";
    public static final String WISPR_RESPONSE_CODE_PROXY_DETECTION = "200";
    public static final String WISPR_RESPONSE_CODE_AUTH_PENDING = "201";
    public static final String WISPR_RESPONSE_CODE_INTERNAL_ERROR = "255";

    /** MessageType values: the gateway's redirect and proxy notifications. */
    public static final String WISPR_MESSAGE_TYPE_INITIAL = "100";
    public static final String WISPR_MESSAGE_TYPE_PROXY = "110";

    /** The app's own results: no WISPr gateway answered, or the device is already online. */
    public static final String WISPR_NOT_PRESENT = "1024";
    public static final String ALREADY_CONNECTED = "1025";

    private WISPrConstants() {
    }
}
