package com.obrovan.jshulib.zxing.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The beep when a code is read. It sounds only while the screen is resumed and the ringer is in
 * normal mode.
 */
public final class FeedbackManager {
    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean resumed = true;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void playFeedback() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        if (!resumed || audioManager == null || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public synchronized void pause() {
        resumed = false;
    }

    public synchronized void resume() {
        resumed = true;
    }

    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
