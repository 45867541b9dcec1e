// Stand-in for Google Play Games, which is not rebuilt here: a player's best score on a board.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {

    private final Player mScoreHolder;
    private final long mRawScore;
    private final long mRank;

    LeaderboardScore(Player scoreHolder, long rawScore, long rank) {
        mScoreHolder = scoreHolder;
        mRawScore = rawScore;
        mRank = rank;
    }

    public Player getScoreHolder() {
        return mScoreHolder;
    }

    public String getScoreHolderDisplayName() {
        return mScoreHolder.getDisplayName();
    }

    public long getRawScore() {
        return mRawScore;
    }

    public long getRank() {
        return mRank;
    }

    public String getDisplayRank() {
        return String.valueOf(mRank);
    }
}
