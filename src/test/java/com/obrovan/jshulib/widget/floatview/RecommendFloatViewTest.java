package com.obrovan.jshulib.widget.floatview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendFloatViewTest {

    @Test
    public void shownOnlyLoggedOutAndSlidesAsideWhileScrollingUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendFloatView view = new RecommendFloatView(activity);
        view.switchVisibilityStatus(false);
        assertEquals(View.GONE, view.getVisibility());
        view.switchVisibilityStatus(true);
        assertEquals(View.VISIBLE, view.getVisibility());

        view.layout(0, 0, 100, 100);
        view.switchShownStatus(12);
        view.switchShownStatus(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(50f, view.getTranslationX(), 0.01f);
        view.switchShownStatus(-4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, view.getTranslationX(), 0.01f);
    }
}
