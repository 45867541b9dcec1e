/*
 * Checks GameServiceLibrary and GameAPIConnect through a real AppActivity. start() can register
 * the Play services package and a Google account with Robolectric's package and account managers
 * before building the activity, then idles so the connect attempt made during setup settles. The
 * tests cover the account chooser and its result codes, the connected listener without Play
 * services, network state, score submission with a cached top score and rank, and the leaderboard
 * and achievement screens, including what happens after the activity has stopped.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<AppActivity> start(boolean playServices, boolean account) {
        if (playServices) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            // Registering the package name alone is enough for isGooglePlayServicesAvailable to
            // report true.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        if (account) {
            // With this account present, setup ends connected; without it, connecting starts an
            // account chooser.
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account("player@example.com", "com.google"));
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    @Test
    public void signInScreenConnectsOnResultOkAndACancelLeavesItDisconnected() {
        ActivityController<AppActivity> controller = start(true, false);
        assertTrue(GameServiceLibrary.isGooglePlayServicesAvailable());
        assertFalse(GameServiceLibrary.isConnected());
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        // The started screen is compared by action with AccountManager's own chooser for Google
        // accounts.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null)
                .getAction(), signIn.intent.getAction());

        // Result code 0, the cancel code, leaves the service disconnected.
        activity.receiveResult(signIn.intent, 0, null);
        idle();
        assertFalse(GameServiceLibrary.isConnected());

        // A forced connect starts the chooser again; the account is added before the RESULT_OK
        // reply so that connecting then succeeds.
        GameServiceLibrary.connectForcely();
        idle();
        signIn = activity.getNextStartedActivityForResult();
        shadowOf(AccountManager.get(controller.get())).addAccount(new Account("player@example.com", "com.google"));
        activity.receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(GameServiceLibrary.isConnected());
    }

    @Test
    public void listenerHearsOfEachAttemptAndNoScreenStartsWithoutPlayServices() {
        AppActivity activity = start(false, true).get();
        assertFalse(GameServiceLibrary.isGooglePlayServicesAvailable());
        assertFalse(GameServiceLibrary.isConnected());
        // A separate connect object with its own listener: without Play services, one attempt
        // reports false once and starts no screen.
        GameAPIConnect connect = new GameAPIConnect(activity);
        List<Boolean> heard = new ArrayList<>();
        connect.setOnGameServiceConnectedListener(heard::add);
        connect.connectForcely();
        idle();
        assertEquals(Collections.singletonList(false), heard);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        assertTrue(connect.isNetworkConnected());
        // With no active network, isNetworkConnected turns false.
        shadowOf((ConnectivityManager) activity.getSystemService(AppActivity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(connect.isNetworkConnected());
    }

    @Test
    public void scoresAreSubmittedAndTheTopScoreAndRankComeBackCached() {
        ActivityController<AppActivity> controller = start(true, true);
        assertTrue(GameServiceLibrary.isConnected());
        GameServiceLibrary.submitScore("board-scores", 120);
        idle();
        // Right after submitting, the top score and rank are still null; they are filled in by
        // work done on the next idle and come back as strings.
        assertNull(GameServiceLibrary.getTopScore("board-scores"));
        assertNull(GameServiceLibrary.getLeaderboardRank("board-scores"));
        idle();
        assertEquals("120", GameServiceLibrary.getTopScore("board-scores"));
        assertEquals("1", GameServiceLibrary.getLeaderboardRank("board-scores"));

        // While the activity is stopped, the test expects a higher score to leave the cached top
        // score at 120.
        controller.pause().stop();
        GameServiceLibrary.submitScore("board-scores", 300);
        idle();
        assertEquals("120", GameServiceLibrary.getTopScore("board-scores"));
    }

    @Test
    public void leaderboardScreensOpenAndConnectFirstWhenNeeded() {
        ActivityController<AppActivity> controller = start(true, true);
        ShadowActivity activity = shadowOf(controller.get());
        // An empty id opens the screen for all leaderboards under REQUEST_LEADERBOARD, with no id
        // extra.
        GameServiceLibrary.showLeaderboard("");
        idle();
        ShadowActivity.IntentForResult all = activity.getNextStartedActivityForResult();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, all.intent.getAction());
        assertNull(all.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals(GameServiceLibrary.REQUEST_LEADERBOARD, all.requestCode);
        GameServiceLibrary.showLeaderboard("board-one");
        idle();
        assertEquals("board-one", activity.getNextStartedActivityForResult().intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));

        controller.pause().stop();
        // When the activity is stopped, showing a leaderboard connects first and then opens it.
        GameServiceLibrary.showLeaderboard("board-two");
        idle();
        assertTrue(GameServiceLibrary.isConnected());
        assertEquals("board-two", activity.getNextStartedActivityForResult().intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        // Starting the activity again opens no second copy of the screen.
        controller.stop().start();
        idle();
        assertNull(activity.getNextStartedActivityForResult());
    }

    @Test
    public void achievementsCountOnlyWhileConnectedAndTheScreenShowsThem() {
        ActivityController<AppActivity> controller = start(true, true);
        controller.pause().stop();
        // After these calls made while stopped, the service is connected again, yet they are not
        // counted and no screen opens: later only achievement-first is unlocked, and the steps
        // total 2 + 3 = 5, without the 9.
        GameServiceLibrary.unlockAchievement("achievement-early");
        GameServiceLibrary.incrementAchievement("achievement-steps", 9);
        GameServiceLibrary.showAchievement();
        idle();
        assertTrue(GameServiceLibrary.isConnected());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        GameServiceLibrary.unlockAchievement("achievement-first");
        GameServiceLibrary.incrementAchievement("achievement-steps", 2);
        GameServiceLibrary.incrementAchievement("achievement-steps", 3);
        GameServiceLibrary.showAchievement();
        ShadowActivity.IntentForResult screen = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The achievements screen carries in its extras what was unlocked and the summed steps for
        // each achievement.
        assertEquals(GameServiceLibrary.REQUEST_ACHIEVEMENTS, screen.requestCode);
        assertEquals(Arrays.asList("achievement-first"), screen.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED));
        HashMap<String, Integer> steps = new HashMap<>();
        steps.put("achievement-steps", 5);
        assertEquals(steps, screen.intent.getSerializableExtra(Achievements.EXTRA_STEPS));
    }
}
