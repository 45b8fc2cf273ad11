/*
 * Supplies the reload footer view and, on a theme switch, recolors its text_reload label from the
 * theme's text_color_2 attribute.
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

public class ReloadFooterFactory implements StateProvider {
    @Override
    public View create(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_item_reload, parent, false);
    }

    @Override
    public void switchTheme(View view) {
        if (view!=null){
            // Each call creates a new TypedValue and resolves the attribute against the view's own
            // context theme. The resource id it yields is then loaded as a color.
            TypedValue typedValue = new TypedValue();
            Context context = view.getContext();
            Resources.Theme theme = context.getTheme();
            TextView textReload = view.findViewById(R.id.text_reload);
            if (textReload != null) {
                theme.resolveAttribute(R.attr.text_color_2, typedValue, true);
                textReload.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
        }
    }
}
