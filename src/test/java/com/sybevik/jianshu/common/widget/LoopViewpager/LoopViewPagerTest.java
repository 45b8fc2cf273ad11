package com.sybevik.jianshu.common.widget.LoopViewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sybevik.jianshu.common.widget.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    @Test
    public void pagingPastTheLastBannerStartsAgainAndTheDotsFollow() {
        LoopViewPager pager = new LoopViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        CirclePageIndicator indicator = new CirclePageIndicator(RuntimeEnvironment.getApplication());
        indicator.setViewPager(pager);

        pager.setCurrentItem(2, false);
        assertEquals(2, indicator.getCurrentPage());
        pager.setCurrentItem(3, false);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, indicator.getCurrentPage());

        pager.setLocked(true);
        assertTrue(pager.isScrollBlocked());
    }
}
