/*
 * Builds the empty-data placeholder: a title set from the constructor text and a retry icon taken
 * from the current theme. A theme switch refreshes only the title color.
 */
package com.sybevik.jianshu.common.multistate;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;

public class EmptyState extends BaseStateProvider {
    /**
     * Read once in create. getView caches the view, so this text cannot reach the screen after the
     * first build.
     */
    private String text;

    public EmptyState(String text) {
        this.text = text;
    }

    @Override
    public View create(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.common_empty_display_layout, parent, false);
        TextView tvTitle = content.findViewById(R.id.tv_title);
        // A null text leaves the title blank, which is what MultiStateViewHelper.showEmptyState
        // passes.
        tvTitle.setText(text);
        ImageView ivRetry = content.findViewById(R.id.iv_retry);
        // Resolves into the shared static TypedValue, and the next line reads resourceId before
        // anything else can overwrite it.
        context.getTheme().resolveAttribute(R.attr.icon_cover_retry, BaseJianShuActivity.mActivityGlobalTypedValue, true);
        ivRetry.setImageResource(BaseJianShuActivity.mActivityGlobalTypedValue.resourceId);
        return content;
    }

    @Override
    public void switchTheme(View v) {
        Context mContext = v.getContext();
        TypedValue mActivityGlobalTypedValue = BaseJianShuActivity.mActivityGlobalTypedValue;
        Resources.Theme theme = mContext.getTheme();

        // Only the title is recolored here. The retry icon set in create is not re-resolved.
        TextView titleTextView = v.findViewById(R.id.tv_title);
        theme.resolveAttribute(R.attr.color_99_88, mActivityGlobalTypedValue, true);
        titleTextView.setTextColor(mContext.getResources().getColor(mActivityGlobalTypedValue.resourceId));
    }
}
