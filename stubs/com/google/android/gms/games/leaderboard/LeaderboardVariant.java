// Stand-in for Google Play Games, which is not rebuilt here. The stand-in keeps one all-time public
// board for each leaderboard id.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;

    int COLLECTION_PUBLIC = 0;
}
