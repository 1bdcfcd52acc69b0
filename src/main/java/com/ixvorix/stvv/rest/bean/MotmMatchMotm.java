package com.ixvorix.stvv.rest.bean;

/**
 * The man of the match of a played match and his votes, read with Gson.
 */
public class MotmMatchMotm {
    private String player_id;
    private String player_name;
    private int votes;

    public String getPlayer_name() {
        return player_name;
    }
}
