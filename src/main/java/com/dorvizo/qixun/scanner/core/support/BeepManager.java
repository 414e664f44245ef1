/*
 * Gives feedback for one success: a short tone on the notification stream and a vibration. The
 * tone generator is made on first use and kept, and close releases it; a later playBeep creates a
 * new one.
 */
package com.dorvizo.qixun.scanner.core.support;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 识别成功时响一声并振动.
 */
public class BeepManager {
    private final Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void playBeep() {
        if (toneGenerator == null) {
            // Volume 80 on ToneGenerator's 0 to 100 scale.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
        // The tone lasts 150 ms and the vibration below 200 ms; both run on their own, so the call
        // returns at once.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService may return null, so the vibration is skipped rather than failing.
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
