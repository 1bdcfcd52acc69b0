package com.ixvorix.stvv.custom;

/**
 * Bus event: the upcoming games were, or were not, added to the calendar.
 */
public class CalendarAddData {
    private final boolean result;

    public CalendarAddData(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
