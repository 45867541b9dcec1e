package cn.fenvotor.toolkit;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Takes the place of the game's C++ side: records the native callbacks of RewardedAdsLibrary. */
@Implements(RewardedAdsLibrary.class)
public class NativeSide {

    static final List<String> calls = new ArrayList<>();

    @Implementation
    public static void onRewardedAdViewed() {
        calls.add("viewed");
    }

    @Implementation
    public static void onRewardedAdCanceled() {
        calls.add("canceled");
    }

    @Implementation
    public static void onRewardedAdClicked() {
        calls.add("clicked");
    }
}
