/*
 * Manages one banner AdView placed in a host FrameLayout and one InterstitialAd for a cocos2d-x
 * activity, using Google Mobile Ads. startLoadAds must run first: it sets the started flag that
 * nearly every other public method checks, and builds and loads the banner when a banner id was
 * given. The interstitial object is created on the UI thread by doRequestFullAd, and MyAdListener
 * reports load results back through the m_isFullAdFinished and m_isFullAdRequesting flags that
 * doShowFullAd reads. Banner position and visibility are kept in fields even before the view
 * exists and are reapplied whenever requestBanner builds a new view. On API level 19 (KitKat)
 * loading and showing are skipped.
 */
package cn.fenvotor.toolkit;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.cpp.AppActivity;

public class AdmobLibrary {

    public static String tag = AdmobLibrary.class.getSimpleName();

    public static int MAX_LOAD_BANNER_TRY_TIMES;
    public static int MAX_LOAD_FULL_TRY_TIMES;


    /**
     * Tells MyAdListener which branch handles a callback, so one listener class serves both ad
     * kinds.
     */
    enum AdmobShowType {Banner, Full}

    private AppActivity mContext = null;
    private FrameLayout m_frameTarget = null;
    /**
     * Set once by startLoadAds and never cleared; lifecycle, layout and full-screen methods do
     * nothing until it is true.
     */
    private boolean isStartLoaded = false;

    private AdView m_adView = null;
    /**
     * Created in requestBanner and shared with the listener; its gravity always combines
     * m_HorizontalPos with a TOP or BOTTOM edge.
     */
    private FrameLayout.LayoutParams m_layoutInfo; // 父控件信息
    private String m_googleBannerId = ""; // google play ad id
    private String mSecondaryBannerId = null;
    private boolean m_isSecondaryBannerUsed = false;
    private boolean m_isBannerAtTop = false;
    /**
     * Becomes true on the first successful banner load; after that, banner load failures are
     * ignored and the post-load layout step is not repeated.
     */
    private boolean m_isBannerLoaded = false;

    private boolean m_bannerVisible = false;

    private int m_HorizontalPos = Gravity.CENTER_HORIZONTAL;    // 横坐标的位置

    private int m_BannerLoadTimes = 0;

    private InterstitialAd m_fullAdUnit = null;
    private String m_googleFullAdId = null;
    private String mSecondaryFullId = null;
    private boolean m_isSecondaryFullUsed = false;
    /**
     * True once the listener reports a loaded interstitial; cleared on load failure and after
     * every doShowFullAd call.
     */
    private boolean m_isFullAdFinished = false;
    private int m_FullLoadTimes = 0;
    /**
     * Static, so the guard against overlapping interstitial loads is shared by all instances; the
     * listener clears it when a load succeeds or fails.
     */
    private static boolean m_isFullAdRequesting = false;

    private MyAdListener mFullListener, mBannerListener;


    /**
     * Two separate listeners are kept so each callback knows whether it came from the banner or
     * the interstitial.
     */
    public AdmobLibrary(AppActivity context, FrameLayout frameTarget, String googleBannerId, String googleFullAdId) {
        // 把传递进来的参数保存到类变量中
        mFullListener = new MyAdListener(AdmobShowType.Full);
        mBannerListener = new MyAdListener(AdmobShowType.Banner);
        mContext = context;
        m_frameTarget = frameTarget;

        m_googleBannerId = googleBannerId;
        m_googleFullAdId = googleFullAdId;
    }

    /**
     * These ids are used instead of the primary ones only while the matching m_isSecondary flag is
     * true.
     */
    public void setSecondaryUnitIds(String secondaryBannerId, String secondaryFullId) {
        mSecondaryBannerId = secondaryBannerId;
        mSecondaryFullId = secondaryFullId;
    }

    //start load ads target
    public void startLoadAds() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Repeated calls are ignored, so the banner view is built only once per instance.
        if (isStartLoaded) {
            return;
        }

        isStartLoaded = true;

        // An empty banner id means no banner view is created; getBannerHeight then returns 0.
        if (!m_googleBannerId.isEmpty()) {
            requestBanner(true);
        }
    }


    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner view only.
     */
    public void onResume() {
        if (!this.isStartLoaded) {
            return;
        }

        if (this.m_adView != null) {
            this.m_adView.resume();
        }
    }

    public void onPause() {
        if (!this.isStartLoaded) {
            return;
        }

        if (this.m_adView != null) {
            this.m_adView.pause();
        }
    }

    public void onDestroy() {
        if (!this.isStartLoaded) {
            return;
        }

        // banner
        if (this.m_adView != null) {
            this.m_adView.destroy();
        }
    }

    /**
     * Shows only when both the listener and the SDK say an ad is ready; the flags are cleared
     * either way, so each show needs a new doRequestFullAd and its successful load.
     */
    public void doShowFullAd(boolean isCloseBanner) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (!this.isStartLoaded) {
            return;
        }

        if (this.m_fullAdUnit == null)
            return;

        if (this.m_isFullAdFinished && this.m_fullAdUnit.isLoaded()) {
            this.m_fullAdUnit.show();
        }

        this.m_isFullAdFinished = false;
        this.m_isSecondaryFullUsed = false;
    }

    public void doRequestFullAd() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (!this.isStartLoaded) {
            return;
        }
        // An ad that is already loaded and not yet shown is kept instead of being requested again.
        if (this.m_isFullAdFinished) {
            return;
        }
        this.m_isSecondaryFullUsed = false;
        // Each user request starts from the primary unit id with the load counter at 1.
        this.m_FullLoadTimes = 1;
        this.impRequestFullAd();
    }

    private void impRequestFullAd() {
        if (m_isFullAdRequesting) {
            return;
        }
        // The flag is set on the calling thread before posting, so a second call made before the
        // runnable runs is dropped.
        m_isFullAdRequesting = true;

        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The unit id is set only when the object is first created; later requests reuse
                // the same object and id.
                if (m_fullAdUnit == null) {
                    m_fullAdUnit = new InterstitialAd(mContext);
                    m_fullAdUnit.setAdUnitId(m_isSecondaryFullUsed ? mSecondaryFullId : m_googleFullAdId);

                    // Register the ad listener to receive events.
                    m_fullAdUnit.setAdListener(mFullListener);
                }

                m_fullAdUnit.loadAd(getAdRequest(true));
            }
        });


    }

    public void setBannerIsTop(boolean isTop) {
        // Stored before the checks so requestBanner can apply it to a view built later.
        this.m_isBannerAtTop = isTop;
        if (!this.isStartLoaded) {
            return;
        }

        if (this.m_adView == null) {
            return;
        }

        // For example, with centered alignment and isTop true, gravity becomes CENTER_HORIZONTAL |
        // TOP.
        this.m_layoutInfo.gravity = this.m_HorizontalPos | (this.m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
        this.updateLayout(this.m_layoutInfo);
    }

    public void setBannerVisible(boolean visible) {
        // Stored first so a banner created later starts with this visibility; GONE also makes
        // getBannerHeight return 0.
        this.m_bannerVisible = visible;
        if (!this.isStartLoaded) {
            return;
        }

        if (this.m_adView == null) {
            return;
        }

        if (this.m_adView != null) {
            this.m_adView.setVisibility(this.m_bannerVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the standard banner height converted to pixels for the device density, not the
     * measured view height; it is 0 when not started, when there is no view or when it is not
     * visible.
     */
    public float getBannerHeight() {
        if (!this.isStartLoaded) {
            return 0;
        }

        if (mContext == null || this.m_adView == null) {
            return 0.0f;
        }
        if (this.m_adView.getVisibility() != View.VISIBLE) {
            return 0.0f;
        }

        return AdSize.BANNER.getHeightInPixels(mContext);
    }

    public void setHorizontalAlignment(final int alignment) {
        // Posted to the UI thread because it changes view layout parameters; codes 0 to 3 map to
        // left, center, right and fill.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (!isStartLoaded) {
                    return;
                }

                if (m_adView == null) {
                    return;
                }

                switch (alignment) {
                    case 0: {  // left
                        m_HorizontalPos = Gravity.LEFT;
                        updateLayout(m_layoutInfo);
                    }
                    break;

                    case 1: {// center
                        m_HorizontalPos = Gravity.CENTER_HORIZONTAL;
                    }
                    break;

                    case 2: {// right
                        m_HorizontalPos = Gravity.RIGHT;
                    }
                    break;

                    case 3: {  // fill
                        m_HorizontalPos = Gravity.FILL_HORIZONTAL;
                    }
                    break;
                }

                // Any other code leaves the horizontal position unchanged but still reapplies the
                // current gravity.
                m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
                updateLayout(m_layoutInfo);
            }
        });
    }

    public boolean isFullAdLoaded() {
        return this.m_isFullAdFinished;
    }

    // internal

    private void requestBanner(boolean needRefreshLayout) {
        // With needRefreshLayout true, the old view is torn down and a new one is built, then a
        // load starts; with false, the existing view only loads again.
        try {
            if (needRefreshLayout) {
                if (this.m_adView != null) {
                    // The listener is detached before destroy so the old view cannot report into
                    // the shared banner listener.
                    this.m_adView.setAdListener(null);
                    this.m_frameTarget.removeView(this.m_adView);
                    this.m_adView.destroy();
                    this.m_adView = null;
                }

                // create the ad view
                this.m_adView = new AdView(this.mContext);
                this.m_adView.setAdSize(AdSize.BANNER);
                this.m_adView.setAdUnitId(m_isSecondaryBannerUsed ? this.mSecondaryBannerId : this.m_googleBannerId);

                // replace param
                this.m_layoutInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // This default is replaced at once by setBannerIsTop, which rebuilds gravity from
                // the stored position and edge.
                this.m_layoutInfo.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                this.m_adView.setLayoutParams(this.m_layoutInfo);

                // callback
                this.m_adView.setAdListener(mBannerListener);

                // add to frame
                this.m_frameTarget.addView(this.m_adView);


                // fresh visible
                this.setBannerVisible(this.m_bannerVisible);

                this.setBannerIsTop(this.m_isBannerAtTop);

            }

            // Throws if the view was never created and needRefreshLayout is false; the catch below
            // prints and drops it.
            this.m_adView.loadAd(getAdRequest(false));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateLayout(FrameLayout.LayoutParams layoutInfo) {
        if (this.m_adView != null) {
            this.m_adView.setLayoutParams(layoutInfo);
        }
    }

    /**
     * The flag does not change the request; both ad kinds get a default request.
     */
    private static AdRequest getAdRequest(boolean isInterstitial) {
        return new AdRequest.Builder()
                .build();
    }

    class MyAdListener extends AdListener {

        AdmobShowType mShowType = AdmobShowType.Banner;

        MyAdListener(AdmobShowType showType) {
            mShowType = showType;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            switch (mShowType) {
                case Banner:
                    // Runs only for the first banner fill; it reapplies the layout params on the
                    // UI thread so the view is positioned once it has content.
                    if (!m_isBannerLoaded) {
                        m_isBannerLoaded = true;
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_frameTarget.requestLayout();
                                m_layoutInfo.gravity |= (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
                                m_adView.setLayoutParams(m_layoutInfo);
                            }
                        });
                    }
                    break;
                case Full:
                    // Clearing the request guard lets a later doRequestFullAd start a new load,
                    // and the ready flag enables doShowFullAd.
                    m_isFullAdRequesting = false;
                    m_isFullAdFinished = true;
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            // Once a banner has loaded, a failed refresh leaves the current ad in place.
            if (mShowType == AdmobShowType.Banner && m_isBannerLoaded) {
                return;
            }

            if (mShowType == AdmobShowType.Full) {
                // Clearing both flags lets the next doRequestFullAd retry at once.
                m_isFullAdFinished = false;
                m_isFullAdRequesting = false;
            }

            switch (errorCode) {
                default:
                    if (mShowType == AdmobShowType.Banner) {


                    } else if (mShowType == AdmobShowType.Full) {

                    }
                    break;

            }

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (mShowType == AdmobShowType.Full) {

            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

}
