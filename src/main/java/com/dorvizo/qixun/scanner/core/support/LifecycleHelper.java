/*
 * Finishes the activity after five minutes without activity while it is in the foreground.
 * onResume starts the timer, onActivity restarts it and onPause or shutdown cancel it; all run on
 * the main thread, where the finish task is posted.
 */
package com.dorvizo.qixun.scanner.core.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页面在前台闲置五分钟后关闭, 以免相机一直开着.
 */
public class LifecycleHelper {
    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;
    private boolean resumed;

    public LifecycleHelper(final Activity activity) {
        finishTask = activity::finish;
    }

    /**
     * 用户有动作 (识别到码等) 时重新计时.
     */
    public void onActivity() {
        // Removing first leaves at most one pending finish, so each call pushes the deadline back
        // to a full five minutes from now.
        handler.removeCallbacks(finishTask);
        // While paused, activity only clears the timer; onResume starts it again.
        if (resumed) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public void onResume() {
        resumed = true;
        onActivity();
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(finishTask);
    }

    /**
     * Does the same as onPause: the pending finish is removed and the timer stays off until the
     * next onResume.
     */
    public void shutdown() {
        onPause();
    }
}
