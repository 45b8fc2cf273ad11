/*
 * Lists coupons as rows with a title, a usage limit and an expiry date, and marks the row whose
 * coupon id equals the adapter's selected id. Invalid coupons are drawn at half opacity, lose
 * their select marker and are disabled. A click on a row marks that row's own selector and hands
 * its coupon to the listener. Other rows change only when they are rebound, which selectCoupon
 * forces for every row.
 */
package com.sybevik.jianshu.jspay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.jspay.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.DateFormatUtil;

public class CouponAdapter extends BaseRecyclerViewAdapter<CouponRespModel> {

    /**
     * Compared against each coupon's id when a row is bound.
     */
    private long selectedId;
    private CouponViewHolder.OnCouponSelectedListener listener;

    /**
     * The listener is copied into each holder when that holder is created, so it must be set
     * before the list creates its rows; holders created earlier keep the listener they already
     * had.
     */
    public void setOnCouponSelectedListener(CouponViewHolder.OnCouponSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the id, so rows show the change on their next bind; selectCoupon, by contrast,
     * rebinds every row.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void selectCoupon(long couponId) {
        this.selectedId = couponId;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder viewHolder, int position) {
        // The base class binds first, then the coupon and the current selection are applied.
        super.onBindItemViewHolder(viewHolder, position);
        ((CouponViewHolder) viewHolder).bind(getItem(position), selectedId);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        CouponViewHolder viewHolder = CouponViewHolder.create(parent);
        viewHolder.setListener(listener);
        return viewHolder;
    }

    public static class CouponViewHolder extends ThemeViewHolder {
        private TextView titleView;
        private TextView limitView;
        private TextView timeView;
        private View selectView;
        private View dividerView;

        private OnCouponSelectedListener listener;

        public CouponViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) mViewBuilder.setUnusedAttr(R.id.tv_coupon_title).build();
            limitView = (TextView) mViewBuilder.setUnusedAttr(R.id.tv_use_limit).build();
            timeView = (TextView) mViewBuilder.setUnusedAttr(R.id.tv_time_limit).build();
            selectView = (View) mViewBuilder.setUnusedAttr(R.id.view_select).build();
            dividerView = (View) mViewBuilder.setUnusedAttr(R.id.divider_time).build();
            dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        public static CouponViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
            return new CouponViewHolder(view);
        }

        public void bind(final CouponRespModel data, long selectedId) {
            // A null coupon returns early, leaving the row showing whatever the holder last bound.
            if (data == null) return;
            ViewUtils.setTextOrEmpty(data.getTitle(), titleView);
            ViewUtils.setTextOrEmpty(data.getDescription(), limitView);
            // The expiry text reads "valid before <date>", with the date formatted by
            // DateFormatUtil.
            String validate = String.format("%s前有效", DateFormatUtil.formatDate(data.getExpire_at()));
            ViewUtils.setTextOrEmpty(validate, timeView);
            selectView.setSelected(data.id == selectedId);
            selectView.setVisibility(data.isIs_valid() ? View.VISIBLE : View.GONE);
            // Example: a valid coupon draws at alpha 1.0 and stays enabled, while an invalid one
            // draws at 0.5 with its item view disabled.
            float alpha = data.isIs_valid() ? 1.0f : 0.5f;
            titleView.setAlpha(alpha);
            limitView.setAlpha(alpha);
            timeView.setAlpha(alpha);
            dividerView.setAlpha(alpha);
            itemView.setEnabled(data.isIs_valid());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Only this row's marker is set here; the previously selected row stays marked
                    // until it is rebound.
                    selectView.setSelected(true);
                    if (listener != null) {
                        listener.onCouponSelected(data);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public void setListener(OnCouponSelectedListener listener) {
            this.listener = listener;
        }

        public interface OnCouponSelectedListener {
            void onCouponSelected(CouponRespModel data);
        }
    }
}
