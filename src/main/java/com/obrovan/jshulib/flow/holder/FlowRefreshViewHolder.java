/*
 * A feed row the user taps to refresh. The holder inflates its own layout, listens for taps on the
 * refresh area, forwards each tap to the callback given at construction, and reports it to Sensors
 * auto-tracking. switchTheme recolors the divider and the label and swaps the refresh icon, all
 * from theme attributes.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.jetbrains.annotations.Nullable;

public class FlowRefreshViewHolder extends BaseFlowViewHolder implements View.OnClickListener {
    private ViewGroup refreshLayout;
    private View.OnClickListener clickListener;

    public FlowRefreshViewHolder(ViewGroup parent, View.OnClickListener clickListener) {
        // attachToRoot is false because the RecyclerView adds the item view itself. The parent is
        // still passed so the layout's params are resolved against it.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item_refresh, parent, false));
        refreshLayout = (ViewGroup) itemView.findViewById(R.id.feed_refresh_layout);
        this.clickListener = clickListener;
    }

    @Override
    public void bindData(@Nullable Flow flow, int position) {
        super.bindData(flow, position);
        // The holder is set as the listener on every bind; the flow's content is not displayed in
        // this row.
        refreshLayout.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // With a null callback, the tap is still reported to auto-tracking.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        Context context = itemView.getContext();
        Resources.Theme theme = context.getTheme();
        Resources resources = context.getResources();

        View view = itemView.findViewById(R.id.bottom_line);
        if (view != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }

        TextView textView = itemView.findViewById(R.id.refresh_tv);
        if (textView != null) {
            theme.resolveAttribute(R.attr.text_color_1, typedValue, true);
            textView.setTextColor(resources.getColor(typedValue.resourceId));
        }

        ImageView imageView = itemView.findViewById(R.id.refresh_icon);
        if (imageView != null) {
            // The icon also comes from a theme attribute, so the whole image resource is swapped
            // rather than tinted.
            theme.resolveAttribute(R.attr.icon_feed_refresh, typedValue, true);
            imageView.setImageResource(typedValue.resourceId);
        }
    }
}
