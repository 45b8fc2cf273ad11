/*
 * Themes a spacer row between result sections. The top and bottom lines take the list divider
 * resource and the background takes color_f4_3a, all reapplied on recycle.
 */
package com.obrovan.wireless.search.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.search.R;

public class VerticalDividerViewHolder extends BaseViewHolder {
    public VerticalDividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        // The divider is resolved once, before either line is looked up, so both lines share this
        // resource even when only one of them exists.
        theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
        View topLine = getViewById(R.id.top_line);
        if (topLine != null) {
            topLine.setBackgroundResource(typedValue.resourceId);
        }

        View buttomLine = getViewById(R.id.bottom_line);
        if (buttomLine != null) {
            buttomLine.setBackgroundResource(typedValue.resourceId);
        }

        // This overwrites typedValue, so the divider resource is gone from here on. Any new line
        // view that needs it must be set above this call.
        theme.resolveAttribute(R.attr.color_f4_3a, typedValue, true);

        View backGround = getViewById(R.id.back_ground);
        if (backGround != null) {
            backGround.setBackgroundResource(typedValue.resourceId);
        }
    }
}
