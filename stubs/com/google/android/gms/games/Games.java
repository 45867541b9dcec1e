// Stand-in for Google Play Games, whose client needs the phone's Play services app and the game's
// server; neither is rebuilt here. Its leaderboards and achievements keep what is sent in memory.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    public static final Object API = "Games.API";

    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
