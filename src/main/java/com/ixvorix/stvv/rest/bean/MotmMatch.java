/*
 * Holds one man-of-the-match history entry: the nested Match (id, Unix time, teams and date
 * strings), whether it is past, whether voting is open, the customer's vote and the winner. Gson
 * fills the fields from JSON keys named like the fields. The setters let code change the flags,
 * the vote, the winner and both date strings after reading.
 */
package com.ixvorix.stvv.rest.bean;

/**
 * One match of the man-of-the-match history. Gson reads it from an item's "match" object, whose
 * own "match" object holds the match itself.
 */
public class MotmMatch {
    private Match match;
    /**
     * Gson leaves both booleans false when their keys are missing.
     */
    private boolean past;
    private boolean allowMotmVote;
    /**
     * Null when the answer carries no vote object. The same holds for motm.
     */
    private ManMatchVoteBean vote;
    private MotmMatchMotm motm;

    public static class Match {
        private String id;
        private long unixtime;
        private String home_team;
        private String away_team;
        private String datetime;
        private String date_formatted;

        public String getId() {
            return id;
        }

        public long getUnixtime() {
            return unixtime;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        /**
         * Has no getter here, so any value set is only kept on the object.
         */
        public void setDate_formatted(String date_formatted) {
            this.date_formatted = date_formatted;
        }
    }

    public Match getMatch() {
        return match;
    }

    public boolean isPast() {
        return past;
    }

    public void setPast(boolean past) {
        this.past = past;
    }

    public boolean isAllowMotmVote() {
        return allowMotmVote;
    }

    public void setAllowMotmVote(boolean allowMotmVote) {
        this.allowMotmVote = allowMotmVote;
    }

    public ManMatchVoteBean getVote() {
        return vote;
    }

    public void setVote(ManMatchVoteBean vote) {
        this.vote = vote;
    }

    public MotmMatchMotm getMotm() {
        return motm;
    }

    public void setMotm(MotmMatchMotm motm) {
        this.motm = motm;
    }
}
