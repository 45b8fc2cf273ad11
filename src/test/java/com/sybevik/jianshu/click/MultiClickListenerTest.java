package com.sybevik.jianshu.click;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MultiClickListenerTest {

    private final StringBuilder calls = new StringBuilder();
    private final MultiClickListener listener = new MultiClickListener() {
        @Override public void onSingleClick(View v) { calls.append('S'); }
        @Override public void onDoubleClick(View v) { calls.append('D'); }
        @Override public void onAnyClick(View v) { calls.append('A'); }
    };

    @Test
    public void oneClickIsSingleOnlyAfterTheWindowAndTwoAreOneDouble() {
        View view = new View(RuntimeEnvironment.getApplication());
        listener.onClick(view);
        assertEquals("A", calls.toString());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("AS", calls.toString());

        calls.setLength(0);
        listener.onClick(view);
        listener.onClick(view);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("AAD", calls.toString());
    }
}
