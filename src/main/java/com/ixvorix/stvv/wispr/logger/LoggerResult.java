package com.ixvorix.stvv.wispr.logger;

/**
 * The outcome of a hotspot login: the response code, the gateway's log-off address and its
 * message.
 */
public class LoggerResult {
    private final String result;
    private final String logOffUrl;
    private final String replyMessage;

    public LoggerResult(String result, String logOffUrl, String replyMessage) {
        this.result = result;
        this.logOffUrl = logOffUrl;
        this.replyMessage = replyMessage;
    }

    public String getResult() {
        return result;
    }

    public String getLogOffUrl() {
        return logOffUrl;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    @Override
    public String toString() {
        return "LoggerResult{result=" + result + ", logOffUrl=" + logOffUrl + ", replyMessage=" + replyMessage + "}";
    }
}
