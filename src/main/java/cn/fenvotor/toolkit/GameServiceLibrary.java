/*
 * Static bridge to Google Play Games services for leaderboards and achievements, driven by an
 * Activity and a GameAPIConnect that init must supply before any other call. Most calls first
 * check that the connection is up, and otherwise do nothing, fall back to a cache, or ask the
 * connection to connect. Score submission and leaderboard display are posted to the UI thread.
 * Score and rank lookups start an asynchronous load whose callback fills a per-leaderboard cache,
 * so each call returns whatever an earlier callback stored. Exceptions from the games API are
 * printed and swallowed.
 */
package cn.fenvotor.toolkit;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Map;

public class GameServiceLibrary {

    /**
     * Request code passed to startActivityForResult for leaderboard screens, so the activity's
     * onActivityResult can tell this result apart from the achievements screen (2002).
     */
    public static final int REQUEST_LEADERBOARD = 2001;

    public static final int REQUEST_ACHIEVEMENTS = 2002;

    /**
     * Set only by init. The state is static and shared by every caller, so a later init replaces
     * the activity and connection for all of them.
     */
    private static Activity mActivity;

    private static GameAPIConnect mGameAPIConnect;

    /**
     * Maps a leaderboard id to its raw top score as a string. The getTopScore callback writes it
     * and that method returns it; an id never loaded gives null.
     */
    private static Map<String, String> mTopScoresMap = new ArrayMap<>();

    /**
     * Maps a leaderboard id to the current player's numeric rank as a string, filled by the
     * getLeaderboardRank callback.
     */
    private static Map<String, String> mLeaderboardRankMap = new ArrayMap<>();

    private static int mTopN = 1;//只获取分数最高的用户信息

    /**
     * Countdown of the page requests left for listPlayerInfos and listMorePlayer; each
     * listPlayerInfos call resets it to 25.
     */
    private static int page = 25;//最多获取page*20个玩家信息

    public static void init(Activity pActivity, GameAPIConnect pConnect) {

        mActivity = pActivity;
        mGameAPIConnect = pConnect;

    }

    /**
     * Returns false before init, because the availability check needs an Activity context.
     */
    public static boolean isGooglePlayServicesAvailable() {
        if (mActivity == null)
            return false;
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
    }

    public static boolean isConnected() {
        if (mGameAPIConnect == null)
            return false;
        return !(mActivity == null || mGameAPIConnect == null) && mGameAPIConnect.isConnected();
    }

    public static void connectForcely() {
        if (mGameAPIConnect != null) {

            mGameAPIConnect.connectForcely();

        }
    }

    /**
     * The connection is checked when the UI-thread runnable executes, not when this is called; if
     * it is down then, the score is dropped rather than queued.
     */
    public static void submitScore(final String leaderboardId, final int score) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGameAPIConnect != null && mGameAPIConnect.isConnected()) {
                    try {
                        Games.Leaderboards.submitScore(mGameAPIConnect.getGoogleApiClient(), leaderboardId, score);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * An empty id opens the screen listing all leaderboards; any other id opens that board with
     * all-time public scores. Both report back to the activity with REQUEST_LEADERBOARD.
     */
    public static void showLeaderboard(final String leaderboardId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mGameAPIConnect == null)
                    return;
                if (mGameAPIConnect.isConnected()) {
                    try {
                        if ("".equals(leaderboardId)) {
                            mActivity.startActivityForResult(
                                    Games.Leaderboards.getAllLeaderboardsIntent(mGameAPIConnect.getGoogleApiClient()),
                                    REQUEST_LEADERBOARD);
                        } else {
                            mActivity.startActivityForResult(
                                    Games.Leaderboards.getLeaderboardIntent(mGameAPIConnect.getGoogleApiClient(),
                                            leaderboardId,
                                            LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                            LeaderboardVariant.COLLECTION_PUBLIC
                                    ),
                                    REQUEST_LEADERBOARD
                            );
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // When not connected, a listener is installed that calls showLeaderboard again
                    // once a connection succeeds and then removes itself. A failed connection
                    // leaves the listener in place, so a later success still opens the screen.
                    mGameAPIConnect.setOnGameServiceConnectedListener(new GameAPIConnect.OnGameAPIConnectedListener() {
                        @Override
                        public void onConnected(boolean status) {
                            if (status) {
                                GameServiceLibrary.showLeaderboard(leaderboardId);
                                mGameAPIConnect.setOnGameServiceConnectedListener(null);
                            }
                        }
                    });
                    mGameAPIConnect.connectForcely();
                }
            }
        });


    }

    /**
     * Does nothing unless init has run and the connection is up. Unlike submitScore, it calls the
     * API on the caller's thread.
     */
    public static void unlockAchievement(String achievementId) {
        if (mActivity == null || mGameAPIConnect == null || !mGameAPIConnect.isConnected())
            return;
        try {
            Games.Achievements.unlock(mGameAPIConnect.getGoogleApiClient(), achievementId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds stepsCount steps to an incremental achievement, with the same connection guard as
     * unlockAchievement but no activity check.
     */
    public static void incrementAchievement(String achievementId, int stepsCount) {
        if (mGameAPIConnect == null || !mGameAPIConnect.isConnected())
            return;
        try {
            Games.Achievements.increment(mGameAPIConnect.getGoogleApiClient(), achievementId, stepsCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike showLeaderboard, this runs on the caller's thread and, when disconnected, only starts
     * a connection; the caller has to invoke it again to see the screen.
     */
    public static void showAchievement() {
        if (mActivity == null || mGameAPIConnect == null)
            return;
        if (mGameAPIConnect.isConnected()) {
            try {
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGameAPIConnect.getGoogleApiClient()),
                        REQUEST_ACHIEVEMENTS);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            mGameAPIConnect.connectForcely();
        }
    }

    /**
     * Returns the cached value right away. The load started here finishes later, so its score is
     * seen only by a later call; when disconnected, the cache is returned without any load.
     */
    public static String getTopScore(final String leaderboardId) {
        if (mGameAPIConnect == null || !mGameAPIConnect.isConnected())
            return mTopScoresMap.get(leaderboardId);
        try {
            Games.Leaderboards.loadTopScores(mGameAPIConnect.getGoogleApiClient(),
                    leaderboardId,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC,
                    mTopN).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                @Override
                public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
                    try {
                        // Only the first entry is read, because mTopN limits the load to one
                        // score; an empty board leaves the cache unchanged.
                        if (loadScoresResult.getScores().getCount() > 0) {
                            LeaderboardScore score = loadScoresResult.getScores().get(0);
                            String holderName = score.getScoreHolderDisplayName();
                            String holderId = score.getScoreHolder().getPlayerId();
                            String rawScore = String.valueOf(score.getRawScore());
                            mTopScoresMap.put(leaderboardId, rawScore);
                        }
                        loadScoresResult.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mTopScoresMap.get(leaderboardId);
    }

    /**
     * Uses the same cache-then-load pattern as getTopScore, here for the current player's all-time
     * public rank.
     */
    public static String getLeaderboardRank(final String leaderboardId) {
        if (mGameAPIConnect == null || !mGameAPIConnect.isConnected())
            return mLeaderboardRankMap.get(leaderboardId);
        try {
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGameAPIConnect.getGoogleApiClient(),
                    leaderboardId,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                    try {
                        // If the player has no score on the board there is no score object, and
                        // any cached rank stays as it was.
                        if (loadPlayerScoreResult == null || loadPlayerScoreResult.getScore() == null)
                            return;
                        String displayRank = loadPlayerScoreResult.getScore().getDisplayRank();
                        long rank = loadPlayerScoreResult.getScore().getRank();
                        // The numeric rank is stored only when a display rank is present; for
                        // example, rank 3 is cached as "3".
                        if (displayRank != null) {
                            mLeaderboardRankMap.put(leaderboardId, String.valueOf(rank));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mLeaderboardRankMap.get(leaderboardId);
    }

    /**
     * Pages through the all-time public board in batches of 20: the first load fetches 20 entries,
     * then listMorePlayer keeps asking for 20 more. The countdown is reset before the connection
     * check, so each call restarts it.
     */
    private static void listPlayerInfos(String leaderboardId) {
        page = 25;
        if (mGameAPIConnect == null || !mGameAPIConnect.isConnected())
            return;
        try {
            Games.Leaderboards.loadTopScores(mGameAPIConnect.getGoogleApiClient(),
                    leaderboardId,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC,
                    20, true).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                @Override
                public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
                    // A failed or empty first load stops the paging before any loadMoreScores
                    // call.
                    if (loadScoresResult == null || loadScoresResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK || loadScoresResult.getScores() == null)
                        return;
                    listMorePlayer(loadScoresResult.getScores());
                    loadScoresResult.release();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the next 20 entries after scoreBuffer and recurses from its callback. Each callback
     * decrements page and recursion continues only while page stays positive. Starting from 25,
     * there are at most 25 loadMoreScores calls, because the 25th callback brings page to 0.
     */
    private static void listMorePlayer(LeaderboardScoreBuffer scoreBuffer) {
        Games.Leaderboards.loadMoreScores(mGameAPIConnect.getGoogleApiClient(),
                scoreBuffer, 20, 0).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(Leaderboards.LoadScoresResult loadScoresResult) {
                --page;
                if (page > 0 && loadScoresResult != null && loadScoresResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && loadScoresResult.getScores() != null) {
                    listMorePlayer(loadScoresResult.getScores());
                }
                loadScoresResult.release();
            }
        });
    }
}
