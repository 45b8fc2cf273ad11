package com.obrovan.wireless.search.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.jspay.PayFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortPopWindowTest {

    private final List<String> chosen = new ArrayList<>();

    private void clickEach(Activity activity, SortPopWindow window) throws Exception {
        ViewGroup items = (ViewGroup) window.getContentView();
        window.setOnSortSelectListener(chosen::add);
        for (int i = 0; i < items.getChildCount(); i++) {
            window.show(activity.getWindow().getDecorView());
            View item = items.getChildAt(i);
            PayFixture.idleUntil(() -> item.isShown() && item.getRootView().getHeight() > 0);
            assertTrue(PayFixture.touch(item));
            assertFalse(window.isShowing());
        }
    }

    @Test
    public void eachItemReportsTheOrderTheSearchSends() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        clickEach(activity, new NoteSortPopWindow(activity));
        // The default order is sent as an empty order_by.
        assertEquals(List.of("", "published_at", "commented_at", "top"), chosen);
        chosen.clear();
        clickEach(activity, new SortPopWindow(activity));
        assertEquals(List.of("", "top"), chosen);
    }
}
