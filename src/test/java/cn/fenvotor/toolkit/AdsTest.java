/*
 * Drives the banner and interstitial of FunctionLibrary, and AdmobLibrary directly, inside a real
 * AppActivity under Robolectric. Each test calls the bridge, runs the main looper with idle and
 * only then checks views, heights and load flags. The banner test also steps the activity through
 * pause, resume and destroy to see that the forwarding reaches the AdView.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private ActivityController<AppActivity> controller;
    private FrameLayout frame;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The engine frame is the content view's first child; the banner is added into it.
        frame = (FrameLayout) ((FrameLayout) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle() {
        // Runs every task queued on the main looper before the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int gravity(View banner) {
        return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
    }

    @Test
    public void bannerShowsMovesHidesAndFollowsTheActivity() {
        // The height is zero before any banner exists, and it stays zero after loading until the
        // banner is shown.
        assertEquals(0f, FunctionLibrary.getBannerHeight(), 0f);
        FunctionLibrary.startLoadAds();
        idle();
        AdView banner = (AdView) frame.getChildAt(0);
        assertEquals(0f, FunctionLibrary.getBannerHeight(), 0f);

        FunctionLibrary.setBannerVisible(true);
        FunctionLibrary.setBannerIsTop(true);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        float density = controller.get().getResources().getDisplayMetrics().density;
        // The height is 50 dp in pixels, rounded: at density 1.5 that is Math.round(75.0) = 75.
        assertEquals(Math.round(50 * density), FunctionLibrary.getBannerHeight(), 0f);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravity(banner));

        // Indices 0 to 3 map in order to these gravities, and the vertical part stays TOP while
        // the banner is on top.
        int[] horizontal = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT, Gravity.FILL_HORIZONTAL};
        for (int align = 0; align < horizontal.length; align++) {
            FunctionLibrary.setHorizontalAlignment(align);
            idle();
            assertEquals(horizontal[align] | Gravity.TOP, gravity(banner));
        }
        // 7 is out of range; the check below expects FILL_HORIZONTAL from index 3 to stay, so an
        // unknown index changes nothing.
        FunctionLibrary.setHorizontalAlignment(7);
        FunctionLibrary.setBannerIsTop(false);
        idle();
        assertEquals(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, gravity(banner));

        FunctionLibrary.setBannerVisible(false);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        // Hidden means GONE and zero height.
        assertEquals(0f, FunctionLibrary.getBannerHeight(), 0f);

        controller.pause();
        assertTrue(banner.isPaused());
        controller.resume();
        assertFalse(banner.isPaused());
        controller.pause().stop().destroy();
        assertTrue(banner.isDestroyed());
    }

    @Test
    public void emptyBannerIdMakesNoBannerButTheInterstitialStillLoads() {
        // With an empty banner id, startLoadAds adds no view and the alignment call has nothing to
        // move, yet the interstitial still loads.
        FunctionLibrary.initData(controller.get(), frame, "", "interstitial-unit", "umeng-app-key");
        FunctionLibrary.startLoadAds();
        FunctionLibrary.doRequestFullAd();
        FunctionLibrary.setHorizontalAlignment(2);
        idle();
        assertEquals(0, frame.getChildCount());
        assertTrue(FunctionLibrary.isFullAdFinished());
    }

    @Test
    public void interstitialLoadsShowsAndLoadsAgain() {
        FunctionLibrary.startLoadAds();
        FunctionLibrary.doRequestFullAd();
        idle();
        assertTrue(FunctionLibrary.isFullAdFinished());

        FunctionLibrary.doShowFullAd(true);
        idle();
        // Showing uses up the loaded interstitial, so the flag drops until the next request loads
        // another.
        assertFalse(FunctionLibrary.isFullAdFinished());

        FunctionLibrary.doRequestFullAd();
        idle();
        assertTrue(FunctionLibrary.isFullAdFinished());
    }

    @Test
    public void requestWhileOneIsPendingIsDroppedAndAFailedLoadLetsTheNextRetry() {
        AdmobLibrary failing = new AdmobLibrary(controller.get(), frame, "", "");
        failing.startLoadAds();
        failing.doRequestFullAd();
        AdmobLibrary second = new AdmobLibrary(controller.get(), frame, "", "interstitial-unit");
        second.startLoadAds();
        // The test expects this request to be dropped while the failing instance's request is
        // still pending, even though it comes from a different instance.
        second.doRequestFullAd();
        idle();
        assertFalse(failing.isFullAdLoaded());
        assertFalse(second.isFullAdLoaded());

        // Once the failing load has come back, a new request goes through and loads.
        second.doRequestFullAd();
        idle();
        assertTrue(second.isFullAdLoaded());
    }
}
