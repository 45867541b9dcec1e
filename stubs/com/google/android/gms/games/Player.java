// Stand-in for Google Play Games, which is not rebuilt here: a player is a Google account.
package com.google.android.gms.games;

public final class Player {

    private final String mPlayerId;

    public Player(String playerId) {
        mPlayerId = playerId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mPlayerId;
    }
}
