// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: a rewarded video that loads
// and shows as an interstitial does and, on show, is played through to its reward.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RewardedVideoAd {

    private final InterstitialAd mAd;
    private RewardedVideoAdListener mListener = null;

    public RewardedVideoAd(Context context) {
        mAd = new InterstitialAd(context);
        mAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mListener != null) {
                    mListener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }

            // Opened, started, completed and a reward with no content come one after another at
            // once, whereas the SDK spreads them over the played video and its reward has a type
            // and amount.
            @Override
            public void onAdOpened() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdOpened();
                    mListener.onRewardedVideoStarted();
                    mListener.onRewardedVideoCompleted();
                    mListener.onRewarded(new RewardItem() {
                    });
                }
            }

            @Override
            public void onAdClosed() {
                if (mListener != null) {
                    mListener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mAd.setAdUnitId(adUnitId);
        mAd.loadAd(request);
    }

    public boolean isLoaded() {
        return mAd.isLoaded();
    }

    public void show() {
        mAd.show();
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        mListener = null;
    }
}
