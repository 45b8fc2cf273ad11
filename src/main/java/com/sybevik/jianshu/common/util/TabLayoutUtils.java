package com.sybevik.jianshu.common.util;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab spacing under the names the home screens call (see TabSpacingUtil); values in dp
 */
public class TabLayoutUtils extends TabSpacingUtil {

    public static void setIndicatorMargin(TabLayout tabLayout, int startDp, int endDp) {
        setTabMarginsLater(tabLayout, startDp, endDp);
    }

    public static void setTabPadding(TabLayout tabLayout, int startDp, int endDp) {
        setTabMarginsLater(tabLayout, startDp, endDp);
    }
}
