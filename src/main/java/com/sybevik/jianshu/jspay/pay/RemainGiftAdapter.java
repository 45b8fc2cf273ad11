/*
 * Lists the gift bundles a user still holds, one row per RemainGiftRespModel. The adapter keeps a
 * GiftListener and hands it to each view holder when that holder is created. bind then wires the
 * row's click to the listener with the row's model, and it hides the divider on the final row.
 */
package com.sybevik.jianshu.jspay.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.jspay.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RemainGiftAdapter extends BaseRecyclerViewAdapter<RemainGiftRespModel> {


    /**
     * Copied into holders only in onCreateItemViewHolder, so setGiftListener has to be called
     * before rows are created; holders made earlier keep the old value.
     */
    private RemainGiftDialog.GiftListener listener;

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ((RemainGiftViewHolder) holder).bind(getItem(position), isLastItem(position));
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RemainGiftViewHolder remainGiftViewHolder = RemainGiftViewHolder.create(parent);
        remainGiftViewHolder.setListener(listener);
        return remainGiftViewHolder;
    }

    private boolean isLastItem(int position) {
        // True only for the final position: with 3 items, getItemCount() - 1 is 2, so only
        // position 2 counts as last.
        return position == getItemCount() - 1;
    }

    public void setGiftListener(RemainGiftDialog.GiftListener listener) {
        this.listener = listener;
    }

    public static class RemainGiftViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

        private TextView numberView;
        private View divider;
        private RemainGiftDialog.GiftListener listener;

        public RemainGiftViewHolder(View itemView) {
            super(itemView);

            divider = (View) mViewBuilder.setUnusedAttr(R.id.divider).setListDividerBackground().build();
            numberView = (TextView) mViewBuilder.setUnusedAttr(R.id.tv_remain_gift_num).build();
        }

        public static RemainGiftViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remain_gift, parent, false);
            return new RemainGiftViewHolder(itemView);
        }

        public void bind(final RemainGiftRespModel model, boolean isLast) {
            // Holders are recycled between positions, so visibility is set both ways on each bind:
            // hidden under the last row, shown under every other row.
            divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
            numberView.setText(String.format("%d 份赠礼，剩余 %d 份", model.getQuantity(), model.getRemaining_count()));
            // The click listener is replaced on each bind, so a tap reports the model currently in
            // this row and not one from an earlier binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // With no listener set, a click only reaches the tracking call.
                    if (listener != null) {
                        listener.onGiftClick(model);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public void setListener(RemainGiftDialog.GiftListener listener) {
            this.listener = listener;
        }
    }
}
