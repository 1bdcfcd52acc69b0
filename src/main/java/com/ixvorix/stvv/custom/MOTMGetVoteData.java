package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.ManMatchVoteBean;

/**
 * Bus event: the customer's man-of-the-match vote, or null.
 */
public class MOTMGetVoteData {
    private final ManMatchVoteBean vote;

    public MOTMGetVoteData(ManMatchVoteBean vote) {
        this.vote = vote;
    }

    public ManMatchVoteBean getVote() {
        return vote;
    }
}
