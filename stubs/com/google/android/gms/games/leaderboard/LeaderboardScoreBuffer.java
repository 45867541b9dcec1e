// Stand-in for Google Play Games, which is not rebuilt here: the scores loaded from one board so far.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardScoreBuffer {

    final String mLeaderboardId;
    private final List<LeaderboardScore> mScores;

    LeaderboardScoreBuffer(String leaderboardId, List<LeaderboardScore> scores) {
        mLeaderboardId = leaderboardId;
        mScores = new ArrayList<>(scores);
    }

    public int getCount() {
        return mScores.size();
    }

    public LeaderboardScore get(int position) {
        return mScores.get(position);
    }

    void release() {
        mScores.clear();
    }
}
