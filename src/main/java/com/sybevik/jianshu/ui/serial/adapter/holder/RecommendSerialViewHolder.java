/*
 * Theme-aware holder for a recommended serial row whose switchTheme colors the label from the
 * color_2f_b1 attribute of the context's theme. The protected constructor passes null to the base
 * holder. The context and both views are null-checked, so switchTheme returns before touching any
 * view while the context is unset.
 */
package com.sybevik.jianshu.ui.serial.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;

public class RecommendSerialViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {
    private Context context;

    private ImageView iconView;
    private TextView textView;

    protected RecommendSerialViewHolder() {
        super(null);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        if (context == null) {
            return;
        }
        // Each block resolves into the caller's TypedValue, overwriting whatever the previous
        // block left in it.
        Resources.Theme theme = context.getTheme();
        if (textView != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        if (textView != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        if (iconView != null) {
            theme = context.getTheme();
            theme.resolveAttribute(R.attr.default_corner_image, typedValue, true);
            int resourceId = typedValue.resourceId;
        }
    }
}
