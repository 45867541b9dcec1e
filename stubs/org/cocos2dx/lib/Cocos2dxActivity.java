// Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: a plain Activity whose
// content view is the frame the engine shows, and a GL thread whose work runs on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout = null;

    private final Handler mGLThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    /** Runs each runnable after those posted before it. */
    public void runOnGLThread(Runnable runnable) {
        mGLThread.post(runnable);
    }
}
