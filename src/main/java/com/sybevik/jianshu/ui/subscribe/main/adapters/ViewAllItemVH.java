/*
 * Restyles the "view all" row of the subscription list for the current theme when its holder is
 * recycled. It resolves theme attributes for the row's press background, a circular badge
 * background, the name color and the divider, and it skips any view the layout does not contain.
 * Ids and attributes are drawn from two generated R classes, so each referenced entry must exist
 * in the R class it is looked up from.
 */
package com.sybevik.jianshu.ui.subscribe.main.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.obrovan.haruki.R;

public class ViewAllItemVH extends BaseViewHolder {

    public ViewAllItemVH(View itemView) {
        super(itemView);
    }

    @Override
    public void onRecycled() {
        Context context = getItemView().getContext();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The root and badge ids come from the imported R, while the remaining ids and all
        // attributes come from the other module's R.
        View view = getViewById(R.id.view_all_root);
        if (view != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }
        view = getViewById(R.id.img_all_new);
        if (view != null) {
            // The badge gets its circle shape from the theme, so the shape can differ per theme.
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.shape_circle, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }
        TextView textView = (TextView) getViewById(com.sybevik.jianshu.R.id.tv_name);
        if (textView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
        view = getViewById(com.sybevik.jianshu.R.id.line3);
        if (view != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }
    }
}
