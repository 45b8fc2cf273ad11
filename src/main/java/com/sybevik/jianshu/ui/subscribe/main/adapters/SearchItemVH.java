/*
 * Holds the search-bar row and restyles it from the current theme in onRecycled. Attributes are
 * resolved through one shared TypedValue. They are applied to the search frame background, the
 * search text color and left icon, and the second divider. Each view is styled only when
 * getViewById finds it.
 */
package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.haruki.R;

public class SearchItemVH extends BaseViewHolder {
    public SearchItemVH(View itemView) {
        super(itemView);
    }

    /**
     * Reapplies the search bar's themed background, text color, icon and divider; attributes come
     * from com.sybevik.jianshu.R while most ids come from this module's R.
     */
    @Override
    public void onRecycled() {
        Context context = getItemView().getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // 搜索条背景
        View frameSearch = getViewById(R.id.frame_search);
        if (frameSearch != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.shape_rect_fc_2f, typedValue, true);
            frameSearch.setBackgroundResource(typedValue.resourceId);
        }

        //搜索条文字
        TextView textSearch = (TextView) getViewById(R.id.text_search);
        if (textSearch != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_b1_71, typedValue, true);
            textSearch.setTextColor(context.getResources().getColor(typedValue.resourceId));

            // Resolving search_bg overwrites the color just read into typedValue, which is why the
            // text color is applied first.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.search_bg, typedValue, true);
            Drawable searchDrawable = context.getResources().getDrawable(typedValue.resourceId);
            // Intrinsic bounds size the icon from the drawable itself; only the left slot is set,
            // and passing null clears the top, right and bottom drawables.
            textSearch.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
        }

        // 第二个分割线
        View line2 = getViewById(com.sybevik.jianshu.R.id.line2);
        if (line2 != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            line2.setBackgroundResource(typedValue.resourceId);
        }
    }
}
