/*
 * Immutable event with a success flag, a message and the list of network names; all three are set
 * once in the constructor, and the list is kept by reference rather than copied.
 */
package com.ixvorix.stvv.custom;

import java.util.List;

/**
 * Bus event: the stadium's Wi-Fi network names, from the server.
 */
public class WiFiGetValidSSIDData {
    private final boolean result;
    private final String message;
    private final List<String> ssids;

    public WiFiGetValidSSIDData(boolean result, String message, List<String> ssids) {
        this.result = result;
        this.message = message;
        this.ssids = ssids;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getSsids() {
        return ssids;
    }
}
