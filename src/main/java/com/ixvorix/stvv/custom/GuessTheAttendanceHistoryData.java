package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.AttendanceData;

import java.util.List;

/**
 * Bus event: the customer's guess-the-attendance history, or null when it could not be read. The
 * live match is in StadiaCacheMain.liveMatchData.
 */
public class GuessTheAttendanceHistoryData {
    private final List<AttendanceData> history;

    public GuessTheAttendanceHistoryData(List<AttendanceData> history) {
        this.history = history;
    }

    public List<AttendanceData> getHistory() {
        return history;
    }
}
