// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: a banner that shows as a
// solid rectangle of its ad size and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize = null;
    private String mAdUnitId = null;
    private AdListener mAdListener = null;
    private boolean mPaused = false;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Loads without checking that the ad size and unit id are set, unlike the SDK, which throws
     * IllegalStateException; here a null or empty id reaches onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        request.load(mAdUnitId, new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null && !mDestroyed) {
                    mAdListener.onAdLoaded();
                }
            }
        }, errorCode -> {
            if (mAdListener != null && !mDestroyed) {
                mAdListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
    }
}
