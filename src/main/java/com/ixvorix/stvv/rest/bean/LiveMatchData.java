/*
 * Mirrors the live-match answer as Gson reads it. An outer object wraps a "match" object whose
 * fields take the JSON keys of the same names, such as home_team_short. Nothing here can be set
 * from code.
 */
package com.ixvorix.stvv.rest.bean;

/**
 * The live match (StadiaCacheMain.liveMatchData), read with Gson.
 */
public class LiveMatchData {
    /**
     * Gson leaves this null when the answer has no "match" object, so callers check it before
     * reading the match.
     */
    private Match match;

    public static class Match {
        private String id;
        private String competition;
        private String home_team_short;
        private String away_team_short;
        private String home_team_logo;
        private String away_team_logo;

        public String getId() {
            return id;
        }

        public String getCompetition() {
            return competition;
        }

        public String getHome_team_short() {
            return home_team_short;
        }

        public String getAway_team_short() {
            return away_team_short;
        }

        public String getHome_team_logo() {
            return home_team_logo;
        }

        public String getAway_team_logo() {
            return away_team_logo;
        }
    }

    public Match getMatch() {
        return match;
    }
}
