/*
 * Re-resolves the title text colour and the divider background from the current theme when this
 * title-bar holder is recycled, skipping either view if the layout lacks it.
 */
package com.sybevik.jianshu.ui.messages.messagelist.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;

public class MessageTitleBarVH extends BaseViewHolder{

    protected MessageTitleBarVH() {
        super(null);
    }

    @Override
    public void onRecycled() {
        TypedValue value = new TypedValue();
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();

        // The shared TypedValue is overwritten by each resolve, so each resourceId is read
        // straight after its own lookup.
        TextView txt_title = getViewById(R.id.txt_title);
        if (txt_title != null) {
            theme.resolveAttribute(R.attr.text_color_1, value, true);
            txt_title.setTextColor(context.getResources().getColor(value.resourceId));
        }
        View line = getViewById(R.id.line);
        if (line != null) {
            theme.resolveAttribute(R.attr.listview_divider, value, true);
            line.setBackgroundResource(value.resourceId);
        }
    }
}
