/*
 * Theme-aware holder that recolors a label, sets a background resource and swaps an icon image,
 * each from an attribute of the context's current theme, when switchTheme runs. The constructor
 * passes null to the base holder. The context and every view field are null-checked before use, so
 * switchTheme returns early while the context is unset.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;

public class FollowedSerialViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    private Context context;

    private View backgroundView;
    private ImageView iconView;
    private TextView textView;

    protected FollowedSerialViewHolder() {
        super(null);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        if (context == null) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        if (textView != null) {
            // One TypedValue is reused for every step, and resolveAttribute refills it before each
            // read, so the three blocks do not depend on each other's order.
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        if (backgroundView != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            backgroundView.setBackgroundResource(typedValue.resourceId);
        }
        if (iconView != null) {
            theme.resolveAttribute(R.attr.tips_bg, typedValue, true);
            iconView.setImageResource(typedValue.resourceId);
        }
    }
}
