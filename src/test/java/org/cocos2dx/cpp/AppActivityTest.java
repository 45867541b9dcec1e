/*
 * Checks that AppActivity's setup hands its engine frame to FunctionLibrary: a load started as the
 * native side would start it adds exactly one AdView to that frame.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import cn.fenvotor.toolkit.FunctionLibrary;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startJoinsTheBridgesSoTheNativeSideCanLoadAds() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // This package name is also the one the store links in FunctionLibraryTest use.
        assertEquals("org.cocos2dx.cpp", activity.getPackageName());

        FunctionLibrary.startLoadAds();
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout frame = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof AdView);
    }
}
