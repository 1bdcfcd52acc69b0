package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.MOTMVoteWinnerBean;

/**
 * Bus event: the customer's vote and the man of the match of a match.
 */
public class MOTMVoteWinnerData {
    private final String matchId;
    private final MOTMVoteWinnerBean voteWinner;

    public MOTMVoteWinnerData(String matchId, MOTMVoteWinnerBean voteWinner) {
        this.matchId = matchId;
        this.voteWinner = voteWinner;
    }

    public String getMatchId() {
        return matchId;
    }

    public MOTMVoteWinnerBean getVoteWinner() {
        return voteWinner;
    }
}
