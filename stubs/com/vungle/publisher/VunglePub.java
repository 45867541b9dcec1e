// Stand-in for the Vungle SDK, an ad service that is not rebuilt here: init with an app id makes one
// ad playable, and playAd plays it through; events come on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final Handler mMainThread = new Handler(Looper.getMainLooper());
    private EventListener[] mListeners = new EventListener[0];
    private boolean mAdPlayable = false;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        mAdPlayable = appId != null && !appId.isEmpty();
    }

    public void setEventListeners(EventListener... listeners) {
        mListeners = listeners;
    }

    public boolean isAdPlayable() {
        return mAdPlayable;
    }

    public void playAd() {
        final boolean played = mAdPlayable;
        mAdPlayable = false;
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : mListeners) {
                    if (played) {
                        listener.onAdStart();
                        listener.onAdEnd(true, false);
                    } else {
                        listener.onAdUnavailable("No ad is playable");
                    }
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
