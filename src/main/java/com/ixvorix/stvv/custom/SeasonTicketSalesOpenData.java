package com.ixvorix.stvv.custom;

/**
 * Bus event: whether season-ticket sales are open, with the button's text.
 */
public class SeasonTicketSalesOpenData {
    private final boolean open;
    private final String buttonText;

    public SeasonTicketSalesOpenData(boolean open, String buttonText) {
        this.open = open;
        this.buttonText = buttonText;
    }

    public boolean isOpen() {
        return open;
    }

    public String getButtonText() {
        return buttonText;
    }
}
