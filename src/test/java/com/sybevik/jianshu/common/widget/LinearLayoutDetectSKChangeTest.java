package com.sybevik.jianshu.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The layout tells its listener whether the soft keyboard closed, from its own height changing. */
@RunWith(RobolectricTestRunner.class)
public class LinearLayoutDetectSKChangeTest {

    @Test
    public void growingAfterShrinkingReportsTheKeyboardClosed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        LinearLayoutDetectSKChange layout = new LinearLayoutDetectSKChange(activity);
        final List<Boolean> closed = new ArrayList<>();
        layout.setOnSoftKeyboardChangeListener(new LinearLayoutDetectSKChange.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyboardChanged(boolean isClose) {
                closed.add(isClose);
            }
        });
        window.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        activity.setContentView(window);
        PayFixture.laidOut(layout);

        // the keyboard comes up over the lower part of the window, then goes away again
        layout.getLayoutParams().height = 500;
        layout.requestLayout();
        PayFixture.idleUntil(() -> layout.getHeight() == 500);
        layout.getLayoutParams().height = 800;
        layout.requestLayout();
        PayFixture.idleUntil(() -> layout.getHeight() == 800);

        assertEquals("[false, true]", closed.toString());
    }
}
