/*
 * Wraps a FlowButtonLayout row for the adapter and hands both view lookup, at construction, and
 * theming to the layout itself. The item view must be a FlowButtonLayout, or both casts throw.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.obrovan.jshulib.flow.view.FlowButtonLayout;

public class FlowButtonViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder {

    public FlowButtonViewHolder(View itemView) {
        super(itemView);
        ((FlowButtonLayout) itemView).bindViews();
    }


    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        Resources.Theme theme = itemView.getContext().getTheme();
        ((FlowButtonLayout) itemView).applyTheme(theme, typedValue);
    }
}
