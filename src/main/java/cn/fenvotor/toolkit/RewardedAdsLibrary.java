/*
 * Drives rewarded video ads from either the Vungle SDK or the AdMob rewarded video API for a
 * cocos2d-x AppActivity, keeping all state in static fields. initRewardedAds records the activity
 * and the first network and unit id. startLoadAds then sets that network up, once only, on the UI
 * thread through reloadRewardedAds. showReardedAd plays a ready ad, and the SDK listeners turn the
 * outcome into native onRewardedAdViewed, onRewardedAdCanceled or onRewardedAdClicked calls on the
 * GL thread before loading the next ad. The lifecycle methods forward to the active network once
 * loading has started.
 */
package cn.fenvotor.toolkit;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.cpp.AppActivity;

public class RewardedAdsLibrary {

    /**
     * Only Vungle and Admob have branches in this class's switches. With ForTest or MobiVista
     * selected, showing does nothing, isRewardedAdLoaded returns false, and loading, resume and
     * pause do nothing.
     */
    public enum RewardedAdsType {

        ForTest        (0),
        Vungle         (1),
        Admob          (2),
        MobiVista      (3);

        /**
         * Numeric id returned by getValue, from 0 for ForTest up to 3 for MobiVista.
         */
        private final int id;

        RewardedAdsType(int value){
            id = value;
        }

        public int getValue(){
            return id;
        }
    }

    static RewardedVideoAd mAdmobVideoAd;
    static AppActivity mTarget;
    static String mAdsUnitID = "";
    /**
     * Network and unit id currently in use, overwritten by each reloadRewardedAds call; Vungle ad
     * ends reload the mFirst pair below.
     */
    static RewardedAdsType mRewardAdType = RewardedAdsType.ForTest;
    static boolean mIsSecondaryAdsEnable = false;
    static RewardedAdsType mSecondaryRewardAdType = RewardedAdsType.ForTest;
    static String mSecondaryAdsUnitId = "";
    static RewardedAdsType mFirstRewardAdType = RewardedAdsType.ForTest;
    static String mFirstAdsUnitId = "";

    static final Object mLock = new Object();
    /**
     * AdMob load state. Loading blocks duplicate requests in loadAdmobRewardedAd, Loaded is what
     * isRewardedAdLoaded reports for AdMob, and Watched records that onRewarded fired during the
     * current showing.
     */
    static boolean mIsRewardedVideoLoading = false;
    static boolean mIsRewardedVideoLoaded = false;
    static boolean mIsRewardedVideoWatched = false;

    /**
     * Set when an AdMob ad is shown and cleared when it closes; the Vungle path never touches it.
     */
    public static boolean IsRewardedVideoWatching = false;

    public static interface OnRewardedAdShowListener {
        void onShow(RewardedAdsType type);
    }

    /**
     * Optional hook called just before an ad plays, with the network being used.
     */
    static OnRewardedAdShowListener mShowListener = null;

    /**
     * Set once by startLoadAds. Until then, showing, isRewardedAdLoaded and lifecycle forwarding
     * all return without acting.
     */
    private static boolean isStartLoaded = false;

    /**
     * Posted to the UI thread, so the ad state is checked when the runnable runs, not when this is
     * called. A network whose ad is not ready is skipped silently.
     */
    public static void showReardedAd() {
        mTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (!isStartLoaded)
                        return;
                    switch (mRewardAdType) {
                        case Vungle: {
                            if (VunglePub.getInstance().isAdPlayable()) {
                                if(mShowListener != null)
                                    mShowListener.onShow(mRewardAdType);
                                VunglePub.getInstance().playAd();
                            }
                            break;
                        }
                        case Admob: {
                            if (mAdmobVideoAd != null && mAdmobVideoAd.isLoaded()) {
                                IsRewardedVideoWatching = true;
                                // Clearing the loaded flag before show makes isRewardedAdLoaded
                                // report false until the listener sees the next ad loaded.
                                mIsRewardedVideoLoaded = false;
                                if (mShowListener != null)
                                    mShowListener.onShow(mRewardAdType);
                                try {
                                    mAdmobVideoAd.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
            }
        });

    }

    /**
     * Vungle is asked directly whether an ad is playable, while AdMob uses the flag kept by
     * mAdmobListener; any exception counts as not loaded.
     */
    public static boolean isRewardedAdLoaded() {
        try {
            if (!isStartLoaded)
                return false;
            boolean result = false;
                switch (mRewardAdType) {
                    case Vungle: {
                        result = VunglePub.getInstance().isAdPlayable();
                        break;
                    }
                    case Admob: {
                        result = mIsRewardedVideoLoaded;
                        break;
                    }
                }

            return result;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Must run before startLoadAds or showReardedAd, which post to mTarget; it only records values
     * and starts nothing.
     */
    public static void initRewardedAds(AppActivity pActivity, RewardedAdsType type, String adsId) {
        mTarget = pActivity;
        mFirstRewardAdType = type;
        mFirstAdsUnitId = adsId;
    }

    /**
     * The flag is tested and set inside the UI-thread runnable, so repeated calls set up the first
     * network only once.
     */
    public static void startLoadAds() {
        mTarget.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (isStartLoaded)
                        return;
                    isStartLoaded = true;
                    reloadRewardedAds(mFirstRewardAdType, mFirstAdsUnitId);
            }
        });
    }

    /**
     * The type and unit id are stored before the runnable is posted, and the runnable reads the
     * fields when it runs, so the latest call's values win. Vungle is initialised and given its
     * listener; AdMob gets the rewarded instance, its listener and a load request.
     */
    private static void reloadRewardedAds(RewardedAdsType type, String adsUnitId) {
            mRewardAdType = type;
            mAdsUnitID = adsUnitId;
            mTarget.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (mRewardAdType) {
                        case Vungle: {
                            VunglePub.getInstance().init(mTarget, mAdsUnitID);
                            VunglePub.getInstance().setEventListeners(mVungleListener);
                            break;
                        }
                        case Admob: {
                            mAdmobVideoAd = MobileAds.getRewardedVideoAdInstance(mTarget);
                            mAdmobVideoAd.setRewardedVideoAdListener(mAdmobListener);
                            loadAdmobRewardedAd();
                            break;
                        }
                    }
                }
            });
    }

    public static void setSecondaryAds(RewardedAdsType type, String adsUnitId) {
        mIsSecondaryAdsEnable = true;
        mSecondaryRewardAdType = type;
        mSecondaryAdsUnitId = adsUnitId;
    }

    /**
     * Reports how a Vungle ad ended. A successful view and a clicked call to action are posted
     * separately, so both can fire for one ad; canceled is posted only when neither happened.
     * Native callbacks go through runOnGLThread so that game code receives them on its GL thread.
     */
    private static EventListener mVungleListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (wasSuccessfulView && mTarget != null) {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAdsLibrary.onRewardedAdViewed();
                    }
                });
            }
            if(wasCallToActionClicked && mTarget != null) {
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAdsLibrary.onRewardedAdClicked();
                    }
                });
            }
            if(!wasSuccessfulView && !wasCallToActionClicked && mTarget != null){
                mTarget.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAdsLibrary.onRewardedAdCanceled();
                    }
                });
            }
            // Re-runs setup for the first configured network after every ad end, which
            // re-initialises Vungle.
            reloadRewardedAds(mFirstRewardAdType, mFirstAdsUnitId);
        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onVideoView(boolean b, int i, int i1) {

        }

        @Override
        public void onAdUnavailable(String s) {

        }

        @Override
        public void onAdPlayableChanged(boolean b) {

        }
    };

    /**
     * Forwards resume to whichever network is current; the AdMob call takes the activity context.
     */
    public static void onActivityResume(){

        if (!isStartLoaded)
            return;
        switch (mRewardAdType){
            case Vungle:{
                VunglePub.getInstance().onResume();
                break;
            }
            case Admob:{
                if(mAdmobVideoAd != null)
                    mAdmobVideoAd.resume(mTarget);
                break;
            }
        }
    }

    public static void onActivityPause(){

        if (!isStartLoaded)
            return;
        switch (mRewardAdType){
            case Vungle:{
                VunglePub.getInstance().onPause();
                break;
            }
            case Admob:{
                if(mAdmobVideoAd != null)
                    mAdmobVideoAd.pause(mTarget);
                break;
            }
        }
    }

    /**
     * Only AdMob has a destroy step in this switch.
     */
    public static void onActivityDestroy(){
        if (!isStartLoaded)
            return;
        switch (mRewardAdType) {
            case Admob: {
                if(mAdmobVideoAd != null)
                    mAdmobVideoAd.destroy(mTarget);
                break;
            }
        }
    }

    /**
     * AdMob flow: onRewarded marks the current showing as earned. The close callback then reports
     * viewed or canceled, resets the watch flags and requests the next ad.
     */
    private static RewardedVideoAdListener mAdmobListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            mIsRewardedVideoLoaded = true;
            mIsRewardedVideoLoading = false;
            m_videoLoadTimes = 0;
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // A close with no onRewarded before it is reported as canceled.
            if(mIsRewardedVideoWatched){
                if(mTarget != null){
                    mTarget.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            RewardedAdsLibrary.onRewardedAdViewed();
                        }
                    });
                }
            } else {
                if(mTarget != null){
                    mTarget.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            RewardedAdsLibrary.onRewardedAdCanceled();
                        }
                    });
                }
            }
            mIsRewardedVideoWatched = false;
            IsRewardedVideoWatching = false;
            // The next ad is requested right after close; loadAdmobRewardedAd skips the request if
            // a load is already in flight.
            loadAdmobRewardedAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            mIsRewardedVideoWatched = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        // A failed load clears both flags, so isRewardedAdLoaded stays false and a later request
        // is allowed; no request is issued from this callback.
        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            mIsRewardedVideoLoading = false;
            switch (errorCode){
                default: {
                    mIsRewardedVideoLoaded = false;
                    mIsRewardedVideoLoading = false;
                    m_videoLoadTimes = 0;
                    break;
                }
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    /**
     * Issues a request only when none is pending, an AdMob instance exists and no ad is already
     * loaded. The loading flag is set first so that overlapping calls do not stack requests.
     */
    private static void loadAdmobRewardedAd(){
        if(!mIsRewardedVideoLoading && mAdmobVideoAd != null && !mAdmobVideoAd.isLoaded()) {
            mIsRewardedVideoLoading = true;
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdmobVideoAd.loadAd(mAdsUnitID, adRequest);
        }
    }

    public static void setOnRewardedAdShowListener(OnRewardedAdShowListener listener){
        mShowListener = listener;
    }

    /**
     * Implemented in native game code and called on the GL thread. Viewed means the reward was
     * earned, canceled means the ad ended without it, and clicked means a Vungle call to action
     * was used.
     */
    public static native void onRewardedAdViewed();

    public static native void onRewardedAdCanceled();

    public static native void onRewardedAdClicked();

    public static int MAX_LOAD_VIDEO_TRY_TIMES = 0;
    private static int m_videoLoadTimes = 0;

}
