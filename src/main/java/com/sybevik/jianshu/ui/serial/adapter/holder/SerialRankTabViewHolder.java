/*
 * Shows a header row with three ordering tabs. Tapping a tab highlights it and tells a
 * `SerialView` which order to load. One shared click listener serves all three tabs and maps the
 * tapped view's id to that tab's indicator, label and order key: "selection", "hot" or "paid".
 * `selectTab` first resets every tab to the unselected look, so after a tab tap just that tab is
 * highlighted. `create` sets the listener after construction, and `bind` leaves the row unchanged.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.BookRecommend;
import com.sybevik.jianshu.ui.serial.contract.SerialView;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class SerialRankTabViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    /**
     * Held per instance, so each tab row reports taps to the listener passed when it was created.
     */
    private SerialView listener;

    private Context context;

    private View optimizationTab;
    private View hotTab;
    private View payTab;

    private View optimizationIndicator;
    private View hotIndicator;
    private View payIndicator;

    private TextView optimizationText;
    private TextView hotText;
    private TextView payText;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor assigns it to the three tabs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // An id matching none of the cases changes no tab and calls no listener, but the click
            // is still passed to the tracker below.
            switch (v.getId()) {
                case R.id.tab_optimization:
                    selectTab(optimizationIndicator, optimizationText);
                    // `listener` is null for a holder built with the constructor alone rather than
                    // `create`. In that case the tab still highlights, but no order is requested.
                    if (listener != null) {
                        listener.selectOrderBy("selection");
                    }
                    break;
                case R.id.tab_hot:
                    selectTab(hotIndicator, hotText);
                    if (listener != null) {
                        listener.selectOrderBy("hot");
                    }
                    break;
                case R.id.tab_pay:
                    selectTab(payIndicator, payText);
                    if (listener != null) {
                        listener.selectOrderBy("paid");
                    }
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public SerialRankTabViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        optimizationTab = itemView.findViewById(R.id.tab_optimization);
        hotTab = itemView.findViewById(R.id.tab_hot);
        payTab = itemView.findViewById(R.id.tab_pay);
        optimizationTab.setOnClickListener(clickListener);
        hotTab.setOnClickListener(clickListener);
        payTab.setOnClickListener(clickListener);

        optimizationIndicator = itemView.findViewById(R.id.v_select_optimization);
        hotIndicator = itemView.findViewById(R.id.v_select_hot);
        payIndicator = itemView.findViewById(R.id.v_select_pay);

        optimizationText = (TextView) itemView.findViewById(R.id.tv_optimization);
        hotText = (TextView) itemView.findViewById(R.id.tv_hot);
        payText = (TextView) itemView.findViewById(R.id.tv_pay);
    }

    /**
     * `INVISIBLE` rather than `GONE` keeps each indicator's space, so hiding it does not shift the
     * tab layout; every label is also reset to the same gray.
     */
    private void resetTabs() {
        optimizationIndicator.setVisibility(View.INVISIBLE);
        hotIndicator.setVisibility(View.INVISIBLE);
        payIndicator.setVisibility(View.INVISIBLE);

        optimizationText.setTextColor(context.getResources().getColor(com.sybevik.jianshu.R.color.gray550));
        hotText.setTextColor(context.getResources().getColor(com.sybevik.jianshu.R.color.gray550));
        payText.setTextColor(context.getResources().getColor(com.sybevik.jianshu.R.color.gray550));
    }

    public static SerialRankTabViewHolder create(ViewGroup parent, SerialView listener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serial_rank_tab, parent, false);
        SerialRankTabViewHolder holder = new SerialRankTabViewHolder(itemView);
        // The listener is assigned on the new holder before it is returned, so any tab tapped
        // after `create` reaches it.
        holder.listener = listener;
        return holder;
    }

    private void selectTab(View selectIndicator, TextView selectText) {
        resetTabs();
        selectIndicator.setVisibility(View.VISIBLE);
        // The selected label takes a red color, and the chosen indicator is the only one made
        // visible after `resetTabs`.
        selectText.setTextColor(context.getResources().getColor(com.welvodor.overseas.R.color.red_ea6f5a));
    }

    /**
     * The items are ignored, so the highlighted tab stays whatever the last tap on this holder's
     * views set.
     */
    public void bind(List<BookRecommend> items) {
    }
}
