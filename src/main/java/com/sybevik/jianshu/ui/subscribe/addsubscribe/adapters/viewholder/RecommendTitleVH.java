/*
 * Holds the recommend title row and, on recycle, reapplies theme-resolved backgrounds to its root,
 * its top and bottom lines and its back_ground view, skipping any view the layout lacks.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.viewholder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.haruki.R;

public class RecommendTitleVH extends BaseViewHolder {
    public RecommendTitleVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        TypedValue value = new TypedValue();
        Resources.Theme theme = getItemView().getContext().getTheme();


        ViewGroup rootView = getViewById(R.id.fl_root);
        if (rootView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, value, true);
            rootView.setBackgroundResource(value.resourceId);
        }

        // Resolved once and shared: both line blocks below read value.resourceId from this call,
        // so nothing may resolve into value between here and the bottom line.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, value, true);

        View topLine = getViewById(R.id.top_line);
        if (topLine != null) {
            topLine.setBackgroundResource(value.resourceId);
        }

        View bottomLine = getViewById(com.sybevik.jianshu.R.id.bottom_line);
        if (bottomLine != null) {
            bottomLine.setBackgroundResource(value.resourceId);
        }

        // This overwrites value, which is why it must come after both divider blocks.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_f4_3a, value, true);
        View backGround = getViewById(com.sybevik.jianshu.R.id.back_ground);
        if (backGround != null) {
            backGround.setBackgroundResource(value.resourceId);
        }
    }
}
