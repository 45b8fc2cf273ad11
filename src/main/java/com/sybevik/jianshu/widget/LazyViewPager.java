package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 懒加载的 ViewPager：页面（Fragment）在被选中时才收到 onPageSelected，由它开始加载数据；
 * 设置 adapter 后当前页也会收到一次。
 */
public class LazyViewPager extends ViewPager {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public LazyViewPager(Context context) {
        this(context, null);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyPageSelected(position);
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyPageSelected(getCurrentItem());
                }
            });
        }
    }

    private void notifyPageSelected(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // instantiateItem hands back the page already made for this position
        adapter.startUpdate(this);
        Object page = adapter.instantiateItem(this, position);
        adapter.finishUpdate(this);
        if (page instanceof OnPageSelectedListener) {
            ((OnPageSelectedListener) page).onPageSelected(position);
        }
    }
}
