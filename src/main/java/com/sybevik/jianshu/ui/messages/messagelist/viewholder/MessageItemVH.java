/*
 * Reapplies theme-dependent styling to a message list row whenever its holder is recycled, so a
 * reused row shows the colours of the current theme. Each attribute is resolved from the item
 * view's context theme into one shared TypedValue and applied only to views the layout actually
 * contains.
 */
package com.sybevik.jianshu.ui.messages.messagelist.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;

public class MessageItemVH extends BaseViewHolder{

    protected MessageItemVH() {
        super(null);
    }

    @Override
    public void onRecycled() {
        // One TypedValue is reused, and each resolveAttribute overwrites it, so every resourceId
        // read must come right after its own resolve call.
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();

        View item_root = getViewById(R.id.item_root);
        if (item_root != null) {
            theme.resolveAttribute(R.attr.press_selector, value, true);
            item_root.setBackgroundResource(value.resourceId);
        }

        // This id comes from com.obrovan.haruki.R, not the imported R.
        TextView txt_head = getViewById(com.obrovan.haruki.R.id.txt_head);
        if (txt_head != null) {
            theme.resolveAttribute(R.attr.text_color_1, value, true);
            txt_head.setTextColor(context.getResources().getColor(value.resourceId));
        }

        View bottomLine = getViewById(R.id.bottom_line);
        if (bottomLine != null) {
            theme.resolveAttribute(R.attr.listview_divider, value, true);
            bottomLine.setBackgroundResource(value.resourceId);
        }
    }

}
