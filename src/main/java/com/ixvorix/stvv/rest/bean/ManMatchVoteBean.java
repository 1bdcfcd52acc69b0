package com.ixvorix.stvv.rest.bean;

/**
 * A man-of-the-match vote: the player voted for, read with Gson.
 */
public class ManMatchVoteBean {
    private String player_id;
    private String player_name;

    public String getPlayer_id() {
        return player_id;
    }
}
