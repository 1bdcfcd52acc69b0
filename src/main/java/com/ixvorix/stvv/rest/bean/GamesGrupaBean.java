/*
 * Pairs a month label with that month's ScheduleData games.
 */
package com.ixvorix.stvv.rest.bean;

import java.util.ArrayList;

/**
 * The games of one month.
 */
public class GamesGrupaBean {
    private String month;
    /**
     * The list is created empty and never replaced, and getGames returns this same list, so
     * callers fill it in place.
     */
    private final ArrayList<ScheduleData> games = new ArrayList<>();

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public ArrayList<ScheduleData> getGames() {
        return games;
    }
}
