// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: the reward a watched video
// earns.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
