// Stand-in for Google Play Games, whose leaderboards live on the game's server and are not rebuilt
// here: each board keeps every player's best score in memory, and its screens are Intents that name
// the board.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    public static final class LoadScoresResult {
        private final LeaderboardScoreBuffer mScores;

        LoadScoresResult(LeaderboardScoreBuffer scores) {
            mScores = scores;
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public LeaderboardScoreBuffer getScores() {
            return mScores;
        }

        public void release() {
            mScores.release();
        }
    }

    public static final class LoadPlayerScoreResult {
        private final LeaderboardScore mScore;

        LoadPlayerScoreResult(LeaderboardScore score) {
            mScore = score;
        }

        /** Null when the player has no score on the board. */
        public LeaderboardScore getScore() {
            return mScore;
        }
    }

    private final Map<String, Map<String, Long>> mBoards = new HashMap<>();

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        mBoards.computeIfAbsent(leaderboardId, id -> new HashMap<>()).merge(client.getAccountName(), score, Math::max);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.getAccountName(); // throws while the client is not connected
        return new Intent(ACTION_SHOW_LEADERBOARD).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    /**
     * Drops timeSpan and collection, which the real intent uses to pick the board's variant.
     */
    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
        return getAllLeaderboardsIntent(client).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    /**
     * Takes any maxResults, whereas Play Games allows only 1 to 25.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int timeSpan,
                                                         int collection, int maxResults) {
        return loadTopScores(client, leaderboardId, timeSpan, collection, maxResults, false);
    }

    /**
     * Ignores timeSpan, collection and forceReload, whereas Play Games loads the chosen variant
     * and may serve cached scores unless a reload is forced.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int timeSpan,
                                                         int collection, int maxResults, boolean forceReload) {
        return load(client, leaderboardId, maxResults);
    }

    /** The buffer's scores and up to maxResults after them. */
    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer,
                                                          int maxResults, int pageDirection) {
        return load(client, buffer.mLeaderboardId, buffer.getCount() + maxResults);
    }

    public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int timeSpan, int collection) {
        String playerId = client.getAccountName();
        LeaderboardScore playerScore = null;
        for (LeaderboardScore score : ranked(leaderboardId)) {
            if (score.getScoreHolder().getPlayerId().equals(playerId)) {
                playerScore = score;
            }
        }
        return new PendingResult<>(new LoadPlayerScoreResult(playerScore));
    }

    private synchronized PendingResult<LoadScoresResult> load(GoogleApiClient client, String leaderboardId, int count) {
        client.getAccountName(); // throws while the client is not connected
        List<LeaderboardScore> scores = ranked(leaderboardId);
        return new PendingResult<>(new LoadScoresResult(new LeaderboardScoreBuffer(leaderboardId,
                scores.subList(0, Math.min(count, scores.size())))));
    }

    /** The board's scores, highest first, each ranked by its place. */
    private List<LeaderboardScore> ranked(String leaderboardId) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(
                mBoards.getOrDefault(leaderboardId, new HashMap<String, Long>()).entrySet());
        entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        List<LeaderboardScore> scores = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            scores.add(new LeaderboardScore(new Player(entry.getKey()), entry.getValue(), scores.size() + 1));
        }
        return scores;
    }
}
