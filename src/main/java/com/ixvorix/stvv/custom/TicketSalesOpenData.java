package com.ixvorix.stvv.custom;

/**
 * Bus event: whether ticket sales for a match are open.
 */
public class TicketSalesOpenData {
    private final boolean open;
    private final String matchId;

    public TicketSalesOpenData(boolean open, String matchId) {
        this.open = open;
        this.matchId = matchId;
    }

    public boolean isOpen() {
        return open;
    }

    public String getMatchId() {
        return matchId;
    }
}
