// Stand-in for FlycoTabLayout (com.flyco.tablayout, not on Maven Central): a ViewPager's page titles as tabs, handed on to Material's TabLayout.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.material.tabs.TabLayout;

public class SlidingTabLayout extends TabLayout {

    private int textSelectColor = 0xFF333333;
    private int textUnselectColor = 0xFF969696;

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }

    public int getCurrentTab() {
        return getSelectedTabPosition();
    }

    public void setCurrentTab(int position) {
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        setTabTextColors(textUnselectColor, textSelectColor);
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        setTabTextColors(textUnselectColor, textSelectColor);
    }

    public TextView getTitleView(int position) {
        Tab tab = getTabAt(position);
        if (tab == null) {
            return null;
        }
        for (int i = 0; i < tab.view.getChildCount(); i++) {
            if (tab.view.getChildAt(i) instanceof TextView) {
                return (TextView) tab.view.getChildAt(i);
            }
        }
        return null;
    }

    public void setOnTabSelectListener(final OnTabSelectListener listener) {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                listener.onTabSelect(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
                listener.onTabReselect(tab.getPosition());
            }
        });
    }
}
