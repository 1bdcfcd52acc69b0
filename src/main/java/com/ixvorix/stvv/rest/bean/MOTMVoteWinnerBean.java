package com.ixvorix.stvv.rest.bean;

/**
 * The customer's vote and the man of the match, read with Gson from the whole answer.
 */
public class MOTMVoteWinnerBean {
    private ManMatchVoteBean vote;
    private MotmMatchMotm motm;

    public ManMatchVoteBean getVote() {
        return vote;
    }

    public MotmMatchMotm getMotm() {
        return motm;
    }
}
