/*
 * Immutable event with three final values: a success flag, a message and the registered flag.
 * result and registered are separate, so a request can succeed while registered is false.
 */
package com.ixvorix.stvv.custom;

/**
 * Bus event: whether this device is registered for the stadium's Wi-Fi.
 */
public class WiFiIsRegisteredData {
    private final boolean result;
    private final String message;
    private final boolean registered;

    public WiFiIsRegisteredData(boolean result, String message, boolean registered) {
        this.result = result;
        this.message = message;
        this.registered = registered;
    }

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRegistered() {
        return registered;
    }
}
