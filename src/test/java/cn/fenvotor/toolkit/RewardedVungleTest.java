/*
 * Checks RewardedAdsLibrary after switching it from AdMob to Vungle: showing a loaded video tells
 * both the show listener and the native side, and each end of an ad is reported to NativeSide and
 * followed by a new load. Each test starts from a fresh activity, a Vungle load and an empty call
 * record.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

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

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.fenvotor.toolkit", shadows = NativeSide.class)
public class RewardedVungleTest {

    @Before
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // AppActivity set up AdMob; this call re-initialises the library for Vungle with its own
        // app id.
        RewardedAdsLibrary.initRewardedAds(activity, RewardedAdsLibrary.RewardedAdsType.Vungle, "vungle-app-id");
        RewardedAdsLibrary.startLoadAds();
        idle();
        // Cleared after loading so only the test's own callbacks are recorded.
        NativeSide.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoPlaysToItsEndAndTheNetworkLoadsAgain() {
        List<RewardedAdsLibrary.RewardedAdsType> shown = new ArrayList<>();
        RewardedAdsLibrary.setOnRewardedAdShowListener(shown::add);
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());

        RewardedAdsLibrary.showReardedAd();
        idle();
        assertEquals(Collections.singletonList(RewardedAdsLibrary.RewardedAdsType.Vungle), shown);
        assertEquals(Collections.singletonList("viewed"), NativeSide.calls);
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
    }

    @Test
    public void eachEndTellsTheNativeSideWhatHappenedAndReloads() throws Exception {
        Field field = RewardedAdsLibrary.class.getDeclaredField("mVungleListener");
        field.setAccessible(true);
        EventListener listener = (EventListener) field.get(null);
        VunglePub.getInstance().init(RewardedAdsLibrary.mTarget, "");
        // The three ends, with flag pairs (true, true), (false, true) and (false, false), must
        // together give viewed, clicked, clicked and canceled, in that order.
        listener.onAdEnd(true, true);
        listener.onAdEnd(false, true);
        listener.onAdEnd(false, false);
        idle();
        assertEquals(Arrays.asList("viewed", "clicked", "clicked", "canceled"), NativeSide.calls);
        // After the ends, a new ad is loaded.
        assertTrue(RewardedAdsLibrary.isRewardedAdLoaded());
    }
}
