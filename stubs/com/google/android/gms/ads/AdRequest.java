// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: a request that loads an ad
// of any non-empty unit id, delivering the outcome on the main looper as the SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public final class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /** Loads for adUnitId: onLoaded runs when it is non-empty, onFailed with the error code when not. */
    void load(final String adUnitId, final Runnable onLoaded, final IntConsumer onFailed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    onFailed.accept(ERROR_CODE_INVALID_REQUEST);
                } else {
                    onLoaded.run();
                }
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
