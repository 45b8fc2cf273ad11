/*
 * Uses reflection on TabLayout's private slidingTabIndicator field to reach the strip that holds
 * the tab views. It converts the start and end offsets from dp to pixels and applies them as each
 * tab's left and right margins, after clearing its padding. setTabMarginsLater posts the same work
 * to run later and ignores a null layout. If the Material library in use has no such field, the
 * error is printed and nothing changes.
 */
package com.sybevik.jianshu.common.util;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class TabSpacingUtil {

    public static void setTabMargins(TabLayout tabLayout, int startOffset, int endOffset) {
        Class<?> tabLayoutClass = TabLayout.class;
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        // The field is private, so reading it needs access enabled.
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Uses the system display metrics, and the cast drops fractions. Example: 8dp at density
        // 1.5 gives 12px, and at density 2.0 gives 16px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, startOffset, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, endOffset, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin = left;
            ((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin = right;
            child.invalidate();
            child.requestLayout();
        }
    }

    public static void setTabMarginsLater(final TabLayout tabLayout, final int startOffset, final int endOffset) {
        if(tabLayout == null) return;
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabMargins(tabLayout, startOffset, endOffset);
            }
        });
    }

}
