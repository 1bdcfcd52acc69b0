/*
 * One entry of the guess-the-attendance history, which Gson fills by matching JSON keys to these
 * exact field names, such as home_team_short and attendance_guess. Renaming a field therefore
 * leaves it null without any error. Match and Status are the nested objects of each entry. Every
 * value, including times and counts, arrives as a String.
 */
package com.ixvorix.stvv.rest.bean;

/**
 * One match of the guess-the-attendance history: the match, the customer's guess and, once
 * played, the attendance and the winner. Read with Gson.
 */
public class AttendanceData {
    private Match match;
    private String attendance_guess;
    private Status status;

    public static class Match {
        private String id;
        private String home_team_short;
        private String guest_team_short;
        private String home_logo;
        private String guest_logo;
        private String game_type;
        /**
         * Unix time as text, so callers must parse it before doing arithmetic.
         */
        private String unixtime;
        private String venue;

        public String getId() {
            return id;
        }

        public String getHomeTeamShort() {
            return home_team_short;
        }

        public String getGuestTeamShort() {
            return guest_team_short;
        }

        public String getHomeLogo() {
            return home_logo;
        }

        public String getGuestLogo() {
            return guest_logo;
        }

        public String getGameType() {
            return game_type;
        }

        public String getUnixtime() {
            return unixtime;
        }

        public String getVenue() {
            return venue;
        }
    }

    public static class Status {
        /**
         * Attendance is text and must be parsed before it can be compared with a guess.
         */
        private String attendance;
        private String winner_name;
        private String winner_guess;

        public String getAttendance() {
            return attendance;
        }

        public String getWinner_name() {
            return winner_name;
        }

        public String getWinner_guess() {
            return winner_guess;
        }
    }

    public Match getMatch() {
        return match;
    }

    public String getAttendance_guess() {
        return attendance_guess;
    }

    public Status getStatus() {
        return status;
    }
}
