/*
 * Tests the picture viewer, opened with an image URL: the back button must finish it, and double
 * taps on a known bitmap must zoom in about the tapped point and then fit it again.
 */
package com.dorvizo.qixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorvizo.qixun.utils.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageActivityTest {

    private static ZoomImageActivity open() {
        Intent intent = new Intent().putExtra("", "http://localhost/picture.png");
        return Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
    }

    @Test
    public void backButtonClosesTheViewer() {
        ZoomImageActivity activity = open();
        activity.findViewById(R.id.back_to_home1).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void doubleTap(ZoomImageView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // All four events share downTime t and are 60 ms apart, so the second down falls well
        // within the platform's double-tap timeout; 3 s of looper time then lets delayed work
        // finish.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void doubleTapZoomsInAboutThePointAndTheNextOneFitsAgain() {
        ZoomImageView view = open().findViewById(R.id.zoomImageView);
        // A bitmap twice as wide and half as tall as the laid-out view; fitting it gives min(W/2W,
        // H/(H/2)) = min(0.5, 2) = 0.5, the value asserted next. The view must already have a
        // nonzero size, as createBitmap rejects zero dimensions.
        view.setImageBitmap(Bitmap.createBitmap(view.getWidth() * 2, view.getHeight() / 2, Bitmap.Config.ARGB_8888));
        view.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        float fitted = view.getScale();
        assertEquals(0.5f, fitted, 0.01f);

        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        doubleTap(view, x, y);
        assertEquals(1.5f, view.getScale(), 0.01f);
        // Maps the view centre back into bitmap coordinates: at the fitted scale it showed bitmap
        // x = W, the middle of the 2W-wide bitmap, and it must still show that point after
        // zooming, within 1 px.
        float[] centre = {x, y};
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        view.getImageMatrix().invert(inverse);
        inverse.mapPoints(centre);
        assertEquals(view.getWidth(), centre[0], 1f);

        doubleTap(view, x, y);
        assertEquals(fitted, view.getScale(), 0.01f);
    }
}
