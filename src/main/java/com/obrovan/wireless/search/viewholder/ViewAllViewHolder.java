/*
 * Reapplies the pressed-state background and the bottom divider of a view-all row from the current
 * theme whenever the holder is recycled.
 */
package com.obrovan.wireless.search.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.search.R;

public class ViewAllViewHolder extends BaseViewHolder {
    public ViewAllViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        // Both views are optional. A layout without either id skips that step, and each attribute
        // is resolved only when its view exists.
        View root = getViewById(R.id.view_all_root);
        if (root != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            root.setBackgroundResource(typedValue.resourceId);
        }
        View divider = getViewById(R.id.bottom_divider);
        if (divider != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            divider.setBackgroundResource(typedValue.resourceId);
        }
    }
}
