package com.obrovan.jshulib.universal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController;
import com.sybevik.jianshu.common.widget.LoopViewpager.LoopViewPager;
import com.sybevik.jianshu.common.widget.viewpagerindicator.CirclePageIndicator;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.obrovan.jshulib.R;

import java.util.List;

import jianshu.foundation.util.DisplayUtil;

/**
 * Row holding the big banner carousel. Its height is tied to screen width.
 */
public class BigBannerViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    private Context context;

    private ConstraintLayout container;
    private LoopViewPager viewPager;
    private CirclePageIndicator indicator;
    private BannerPageAdapter bannerAdapter;

    public BigBannerViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        container = (ConstraintLayout) getViewById(R.id.cl_big_banner_item);
        viewPager = (LoopViewPager) getViewById(R.id.lvp_big_banner);
        indicator = (CirclePageIndicator) getViewById(R.id.indicator_big_banner);

        // Height is one third of screen width. For example, 1080 px wide gives 360 px tall.
        container.getLayoutParams().height = DisplayUtil.getScreenWidth() / 3;
        // Negative 11dp on left and right only, about -33 px at density 3.
        int padding = -DeviceUiUtils.dp2px(11.0F);
        container.setPadding(padding, 0, padding, 0);
    }

    public static BigBannerViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_banner, parent, false);
        return new BigBannerViewHolder(view);
    }

    public static BigBannerViewHolder createWithVerticalPadding(ViewGroup parent,boolean isIos) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_banner, parent, false);
        return new BigBannerViewHolder(view,isIos);
    }

    public void bindBanners(List<BannerRB> bigBanners) {
        int size = bigBanners == null ? 0 : bigBanners.size();
        // A null or empty list hides the whole row and keeps whatever adapter was bound before.
        container.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        if (size > 0) {
            // A new adapter on every bind. The indicator is attached only after setAdapter so it
            // follows the pager holding the new banners.
            bannerAdapter = new BannerPageAdapter(context, bigBanners);
            viewPager.setAdapter(bannerAdapter);
            indicator.setViewPager(viewPager);
            bannerAdapter.setSource("专题");
            // With one banner, swiping is locked and the indicator is hidden.
            viewPager.setLocked(size == 1);
            indicator.setVisibility(size == 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same layout as the other constructor, but with positive 11dp padding on top and bottom
     * instead of negative side padding.
     */
    public BigBannerViewHolder(View itemView,boolean isIos) {
        super(itemView);
        context = itemView.getContext();
        container = (ConstraintLayout) getViewById(R.id.cl_big_banner_item);
        viewPager = (LoopViewPager) getViewById(R.id.lvp_big_banner);
        indicator = (CirclePageIndicator) getViewById(R.id.indicator_big_banner);

        container.getLayoutParams().height = DisplayUtil.getScreenWidth() / 3;
        int padding = DeviceUiUtils.dp2px(11.0F);
        container.setPadding(0, padding, 0, padding);
    }

    public void bindAutoScrollController(AutoScrollController controller) {
        // A null controller is ignored. Otherwise the controller drives this row's pager.
        if (controller == null) {
            return;
        }
        controller.setPager(viewPager);
    }

}
