/*
 * Shows a paid-content empty placeholder whose reminder text comes from the constructor.
 * switchTheme resolves the background, cover and text color from the current theme. The background
 * and cover steps run only when their fields are set, while the reminder text field must already
 * exist, so create has to run first.
 */
package com.sybevik.jianshu.common.multistate;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;

public class PaidEmptyState extends BaseStateProvider {
    private LinearLayout container;
    private ImageView coverImage;
    private TextView reminderText;
    /**
     * The empty default is replaced by the constructor argument, which may be null.
     */
    private String text = "";

    public PaidEmptyState(String text) {
        this.text = text;
    }

    @Override
    public View create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View content = inflater.inflate(R.layout.creator_mine_paid_empty, parent, false);
        reminderText = content.findViewById(R.id.tv_reminder);
        // Set only at creation. getView caches the view, so the text cannot change afterwards.
        reminderText.setText(text);
        return content;
    }

    @Override
    public void switchTheme(View v) {
        Context mContext = v.getContext();
        TypedValue mActivityGlobalTypedValue = BaseJianShuActivity.mActivityGlobalTypedValue;
        Resources.Theme theme = mContext.getTheme();

        theme.resolveAttribute(R.attr.common_bg_white_black, mActivityGlobalTypedValue, true);
        // create assigns only reminderText, so this step is skipped while container is null, and
        // likewise for coverImage below.
        if (container != null) {
            container.setBackgroundResource(mActivityGlobalTypedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.icon_cover_default, mActivityGlobalTypedValue, true);
        if (coverImage != null) {
            coverImage.setImageResource(mActivityGlobalTypedValue.resourceId);
        }

        theme.resolveAttribute(R.attr.color_99_88, mActivityGlobalTypedValue, true);
        // Unguarded, so calling this before create throws NullPointerException.
        reminderText.setTextColor(mContext.getResources().getColor(mActivityGlobalTypedValue.resourceId));
    }
}
