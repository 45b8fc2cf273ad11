/*
 * Sets equal left and right margins, in raw pixels, on each tab view of a TabLayout. The work is
 * posted to run after the layout's pending UI work. It takes the layout's first child as the
 * LinearLayout strip that holds the tabs, clears each tab's padding and applies the margin. Any
 * failure, such as a failed cast, is printed and ignored.
 */
package com.sybevik.jianshu.common.util;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

public class TabMarginUtil {

    public static void setTabMargins(final TabLayout tabLayout, final int margin) {

        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout llTab = (LinearLayout) tabLayout.getChildAt(0);

                    for (int i = 0; i < llTab.getChildCount(); i++) {
                        View child = llTab.getChildAt(i);
                        child.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        // setLayoutParams requests a new layout, so the changed margins take
                        // effect.
                        child.setLayoutParams(params);
                        child.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
