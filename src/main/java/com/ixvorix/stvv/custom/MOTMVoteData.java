package com.ixvorix.stvv.custom;

/**
 * Bus event: whether a man-of-the-match vote was recorded.
 */
public class MOTMVoteData {
    private final boolean voted;

    public MOTMVoteData(boolean voted) {
        this.voted = voted;
    }

    public boolean isVoted() {
        return voted;
    }
}
