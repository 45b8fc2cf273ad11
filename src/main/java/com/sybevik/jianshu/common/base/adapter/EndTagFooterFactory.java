/*
 * Supplies the end-of-list footer view and recolors its end-tag text from the current theme's
 * text_color_2 attribute.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.multistate.StateProvider;

public class EndTagFooterFactory implements StateProvider {
    @Override
    public View create(ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply and the caller adds the view.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_item_end_normal, parent, false);
    }

    @Override
    public void switchTheme(View view) {
        if (view!=null){
            TypedValue typedValue = new TypedValue();
            Context context = view.getContext();
            Resources.Theme theme = context.getTheme();
            TextView textEndTag = view.findViewById(R.id.text_end_tag);
            if (textEndTag != null) {
                // The attribute resolves to a color resource id in the view's context theme, and
                // that id is then loaded from resources. A layout without text_end_tag is left
                // unchanged.
                theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
                textEndTag.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
        }
    }
}
