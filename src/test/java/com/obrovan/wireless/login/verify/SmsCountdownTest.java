package com.obrovan.wireless.login.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmsCountdownTest {

    @Test
    public void buttonCountsDownThenAllowsResend() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        SmsCountdown countdown = new SmsCountdown(button);
        countdown.startCountdown(2);
        assertFalse(button.isEnabled());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重发 1", button.getText().toString());

        // A second start restarts from its own count instead of running two tickers.
        countdown.startCountdown(2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("重发 0", button.getText().toString());
        assertFalse(button.isEnabled());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重发", button.getText().toString());
        assertTrue(button.isEnabled());
    }
}
