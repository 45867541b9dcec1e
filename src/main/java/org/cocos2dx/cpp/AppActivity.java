/*
 * Starts the game: after the engine's own setup it hands the activity, the engine's frame layout,
 * the ad unit ids and the analytics key to FunctionLibrary, builds one GameAPIConnect that it
 * shares with GameServiceLibrary, and sets up rewarded video on AdMob. Later lifecycle events are
 * forwarded: start, stop and activity results go to the connect object, while resume, pause and
 * destroy go to FunctionLibrary and RewardedAdsLibrary.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import cn.fenvotor.toolkit.FunctionLibrary;
import cn.fenvotor.toolkit.GameAPIConnect;
import cn.fenvotor.toolkit.GameServiceLibrary;
import cn.fenvotor.toolkit.RewardedAdsLibrary;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the app's start. It hands the engine's frame and itself to the toolkit
 * bridges, which the native side then calls, and forwards the lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity {

    // The app's settings: ad units and analytics key of this build.
    static final String BANNER_UNIT_ID = "banner-unit";
    static final String FULL_UNIT_ID = "interstitial-unit";
    static final String REWARDED_UNIT_ID = "rewarded-video-unit";
    static final String UMENG_APP_KEY = "umeng-app-key";

    /**
     * Stays null until onCreate, so the lifecycle forwarders below rely on onCreate having run
     * first.
     */
    private GameAPIConnect mGameAPIConnect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFrameLayout is built by the engine's super.onCreate, so this call must follow it; the
        // tests find the banner inside that layout.
        FunctionLibrary.initData(this, mFrameLayout, BANNER_UNIT_ID, FULL_UNIT_ID, UMENG_APP_KEY);
        mGameAPIConnect = new GameAPIConnect(this);
        GameServiceLibrary.init(this, mGameAPIConnect);
        RewardedAdsLibrary.initRewardedAds(this, RewardedAdsLibrary.RewardedAdsType.Admob, REWARDED_UNIT_ID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGameAPIConnect.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGameAPIConnect.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on the outcome of screens the connect object started for a result, such as the
        // account chooser.
        mGameAPIConnect.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FunctionLibrary.onResume();
        RewardedAdsLibrary.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FunctionLibrary.onPause();
        RewardedAdsLibrary.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // The bridges release their ads before the engine tears the activity down.
        FunctionLibrary.onDestroy();
        RewardedAdsLibrary.onActivityDestroy();
        super.onDestroy();
    }
}
