package com.obrovan.wireless.group.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.group.report.GroupUnresolvedReportModel;
import com.obrovan.group.R;
import com.obrovan.wireless.group.report.GroupHandleReportsActivity;
import com.obrovan.wireless.group.report.viewholder.UnresolvedAllReportsViewHolder;
import com.obrovan.wireless.group.report.viewholder.UnresolvedReportsItemViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.ParseUtil2;

/**
 * The rendering type on each model picks the row. Type 1 is the summary of all unresolved reports
 * and type 2 is one group's unresolved reports. Both kinds open the report-handling screen.
 */
public class GroupReportManagerAdapter extends AutoFlipOverRecyclerViewAdapter<GroupUnresolvedReportModel> implements View.OnClickListener {

    @Override
    public int getViewType(int position) {
        // Only types 1 and 2 get a holder in onCreateItemViewHolder.
        return getItem(position).getRendingType();
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // 1：全部未处理举报，2：单个小组的未处理举报
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_all_unhandled_reports, parent, false);
            return new UnresolvedAllReportsViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_unhandled_reports, parent, false);
            return new UnresolvedReportsItemViewHolder(itemView);
        }
        return null;
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        int viewType = getViewType(position);
        View itemView = holder.itemView;
        Context context = itemView.getContext();
        GroupUnresolvedReportModel model = getItem(position);
        // The id and name are captured at bind time, so the click listener below uses this row's
        // values even after the holder is rebound.
        long id = model.getId();
        String name = model.getName();
        if (viewType == 2) {
            TextView tvName = (TextView) holder.getViewById(R.id.tv_name);
            tvName.setText(model.getName());

            TextView tvUnread = (TextView) holder.getViewById(R.id.tv_unread);
            // The count text is still set when the badge is hidden, so showing it again needs no
            // extra step.
            boolean unreadVisible = model.getUnresolved_counts() > 0;
            tvUnread.setVisibility(unreadVisible ? View.VISIBLE : View.GONE);
            tvUnread.setText(ParseUtil2.longToString(model.getUnresolved_counts()));


            RoundedImageView avatar = (RoundedImageView) holder.getViewById(R.id.avatar);
            avatar.setOval(false);
            avatar.setCornerRadius(R.dimen.dp_4);
            ImageLoader.loadRoundedImage(context, avatar, model.getImage());
            // Only type 2 rows get their position as a tag.
            itemView.setTag(position);
        }else if (viewType == 1) {
            TextView tvUnread = (TextView) holder.getViewById(R.id.tv_unread);
            boolean unreadVisible = model.getUnresolved_counts() > 0;
            tvUnread.setVisibility(unreadVisible ? View.VISIBLE : View.GONE);
            tvUnread.setText(ParseUtil2.longToString(model.getUnresolved_counts()));
        }
        // A new listener is set on every bind and replaces the one from the holder's previous row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A rapid repeat click is still reported to tracking but does not open the screen.
                if (ViewUtils.isRapidClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                GroupHandleReportsActivity.Companion.launch(itemView.getContext(), id, name, model.isGroupManager());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Both branches only report the click, so this listener has no other effect.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
