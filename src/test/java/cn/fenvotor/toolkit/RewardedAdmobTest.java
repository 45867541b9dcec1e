/*
 * Checks RewardedAdsLibrary's AdMob path, set up by AppActivity, with NativeSide recording the
 * native callbacks in place of the game's C++ side; the library's package is instrumented so those
 * methods can be replaced. One test follows show, load, play and reload, and the other drives the
 * library's private AdMob listener by reflection.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// RewardedAdsLibrary starts loading once per JVM, and surefire gives each test class its own.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.fenvotor.toolkit", shadows = NativeSide.class)
public class RewardedAdmobTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Cleared after setup so only the calls made by the test itself are recorded.
        NativeSide.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nothingShowsBeforeLoadingThenTheVideoPlaysRewardsAndTheNextLoads() {
        List<RewardedAdsLibrary.RewardedAdsType> shown = new ArrayList<>();
        RewardedAdsLibrary.setOnRewardedAdShowListener(shown::add);
        // Before startLoadAds nothing is loaded, so showing does nothing and the listener hears
        // nothing.
        RewardedAdsLibrary.showReardedAd();
        idle();
        assertFalse(RewardedAdsLibrary.isRewardedAdLoaded());
        assertTrue(shown.isEmpty());

        RewardedAdsLibrary.startLoadAds();
        idle();
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

        RewardedAdsLibrary.showReardedAd();
        idle();
        assertEquals(Collections.singletonList(RewardedAdsLibrary.RewardedAdsType.Admob), shown);
        assertEquals(Collections.singletonList("viewed"), NativeSide.calls);
        // Once the video has played, the watching flag is back to false and another ad has been
        // loaded.
        assertFalse(RewardedAdsLibrary.IsRewardedVideoWatching);
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
    }

    @Test
    public void closingWithoutTheRewardIsCanceledEvenAfterARewardedOne() throws Exception {
        Field field = RewardedAdsLibrary.class.getDeclaredField("mAdmobListener");
        field.setAccessible(true);
        // The field is static, so the owner object passed to get is null.
        RewardedVideoAdListener listener = (RewardedVideoAdListener) field.get(null);
        listener.onRewarded(null);
        listener.onRewardedVideoAdClosed();
        // A close after onRewarded reports viewed; the next close, with no reward in between,
        // reports canceled, so the reward mark does not outlast a close.
        listener.onRewardedVideoAdClosed();
        idle();
        assertEquals(Arrays.asList("viewed", "canceled"), NativeSide.calls);
    }
}
