/*
 * Robolectric shadow for MobclickAgent: each intercepted static call appends one text record to
 * calls, so tests can compare the exact order and arguments of analytics calls instead of sending
 * anything.
 */
package cn.fenvotor.toolkit;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what reaches Umeng's MobclickAgent, which sends it to Umeng's servers on a phone. */
@Implements(MobclickAgent.class)
public class Analytics {

    /**
     * Static and shared by every test in the JVM; FunctionLibraryTest clears it before building
     * its activity.
     */
    static final List<String> calls = new ArrayList<>();

    @Implementation
    public static void startWithConfigure(MobclickAgent.UMAnalyticsConfig config) {
        // The channel slot is where FunctionLibraryTest expects the language-country pair.
        calls.add("start " + config.mAppkey + " " + config.mChannelId + " " + config.mType);
    }

    @Implementation
    public static void onEvent(Context context, String eventId) {
        calls.add("event " + eventId);
    }

    @Implementation
    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        calls.add("value " + eventId + " " + map + " " + value);
    }

    @Implementation
    public static void onPageStart(String page) {
        calls.add("page start " + page);
    }

    @Implementation
    public static void onPageEnd(String page) {
        calls.add("page end " + page);
    }
}
