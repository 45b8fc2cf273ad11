/*
 * Horizontal tab strip for a ViewPager. setViewPager builds one text item per page inside a
 * ContentLayout, and clicking an item switches the pager. The pager's page-selected callback then
 * scrolls the strip so the matching item is centred, and marks it through ViewReplacer. Child
 * index and page index are the same number, which ties the click tag, the pager position and
 * getChildAt together. ContentLayout widens the items to share any spare width equally, so a short
 * list fills the screen and a long one scrolls.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.view.ViewReplacer;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 功能:横向滚动条 (目前只是
 * ViewPager + HorizontalScrollView的组合实现的)
 */
public class HorizontalScrollBar extends HorizontalScrollView {
    LayoutInflater inflater;
    public ContentLayout container;
    private ViewPager mViewPager;

    public HorizontalScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HorizontalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalScrollBar(Context context) {
        super(context);
        init();
    }

    /**
     * Adds one item per adapter page, in page order, so child index equals page index. Every page
     * must return a non-null title. At least one item must exist, because the current page's item
     * is selected right away.
     */
    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            // Clearing first lets setViewPager be called again without doubling the items.
            container.removeAllViews();
            for (int i = 0; i < count; i++) {
                String title = adapter.getPageTitle(i).toString();
                addItem(title, i);
            }
        }
        // This single-listener setter replaces any listener set through it earlier. From here on
        // the pager drives selection, both for swipes and for item clicks.
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        // Marks the item of the page the pager is currently showing.
        onPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
    }

    public void addItem(String item, int tag) {
        if (inflater == null)
            inflater = LayoutInflater.from(getContext());

        TextView text = (TextView) inflater.inflate(R.layout.layout_sort_item, container, false);
        text.setTag(tag);
        text.setText(item);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        container.addView(text);
        // An unbounded measure records the item's natural width, which ContentLayout.onMeasure
        // reads before it measures the children itself.
        text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        text.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (mViewPager != null) {
                    // The tag holds the page index. Switching pages fires onPageSelected, which
                    // scrolls to this item and marks it.
                    mViewPager.setCurrentItem((int) v.getTag());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void init() {
        container = new ContentLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow past the screen, so the scroll view can scroll it.
        addView(container, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setBarSelected(View bar) {
        int visialWidth = getWidth();
        int viewWidth = bar.getWidth();
        // This equals the item's centre minus half the visible width, which centres the item.
        // Example: visible width 1000 and an item from 1200 to 1400 (width 200) give 1400 - 1000 +
        // 400 = 800, and 800 + 500 = 1300 is the item's centre.
        int position = bar.getRight() - visialWidth + (visialWidth - viewWidth) / 2;
        smoothScrollTo(position, 0);
        //将选中的view 相关状态变化
        ViewReplacer.markSelected(bar);
    }

    /**
     * 重新计算TextView的宽度，目的是为了将每个child均分宽度。
     */
    public class ContentLayout extends LinearLayout {

        public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public ContentLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ContentLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            ViewGroup parent = (ViewGroup) getParent();
            // The scroll view's measured width is the width the items should fill.
            int parentWidth = parent.getMeasuredWidth();
            final int count = getChildCount();
            if (count < 1) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int tW = 0;		//总宽度
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                int c_width = child.getMeasuredWidth();
                tW += c_width;
            }
            // Spare width is split evenly. With parent width 1080 and items of 200, 300 and 280,
            // the total is 780, so each item gains 100, giving 300, 400 and 380.
            float weight = (float) (parentWidth - tW) / count; //均分
            // When the items are wider than the parent, normal LinearLayout measuring keeps their
            // natural widths and the row scrolls.
            if (weight < 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                int c_width = child.getMeasuredWidth();
                int t_w = MeasureSpec.makeMeasureSpec((int) (c_width + weight), MeasureSpec.EXACTLY);
                int t_h = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
                child.measure(t_w, t_h);
            }
            // Own width is set to the parent's, so the row fills the visible area.
            setMeasuredDimension(parentWidth, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            View view = container.getChildAt(position);
            setBarSelected(view);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
