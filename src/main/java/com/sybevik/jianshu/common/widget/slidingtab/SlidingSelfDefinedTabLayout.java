package com.sybevik.jianshu.common.widget.slidingtab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * SlidingTabLayout 的自定义版本：未选中的标签可以设置背景
 */
public class SlidingSelfDefinedTabLayout extends SlidingTabLayout {

    private ViewPager mViewPager;
    private int mTextUnselectBgRes;

    public SlidingSelfDefinedTabLayout(Context context) {
        this(context, null);
    }

    public SlidingSelfDefinedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                updateTabStyles();
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        super.setViewPager(viewPager);
        updateTabStyles();
    }

    public void setmTextUnselectBgRes(int textUnselectBgRes) {
        mTextUnselectBgRes = textUnselectBgRes;
    }

    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            super.setViewPager(mViewPager);
        }
        updateTabStyles();
    }

    public void setCurrentTab(int currentTab, boolean smoothScroll) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(currentTab, smoothScroll);
        } else {
            setCurrentTab(currentTab);
        }
    }

    private void updateTabStyles() {
        int selected = getSelectedTabPosition();
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.view.setBackgroundResource(i == selected ? 0 : mTextUnselectBgRes);
            }
        }
    }
}
