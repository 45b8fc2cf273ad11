/*
 * Supplies the end-of-list footer for a multi-state list. It inflates the footer layout and makes
 * a tap on it ask the business bus to start login. switchTheme restyles the tip text colour and
 * the tip image from the theme of the footer's own context.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.multistate.StateProvider;
import com.sybevik.jianshu.jsuser.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;

public class FooterItemViewFactory implements StateProvider {

    @Override
    public View create(ViewGroup parent) {
        final Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.footer_item_end_special, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The login route is posted only from an Activity context. Other contexts skip it,
                // but the click is still reported.
                if (context instanceof Activity) {
                    BusinessBus.post(context, "login/start_login");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    @Override
    public void switchTheme(View footerView) {
        if (footerView != null) {
            Context context = footerView.getContext();
            TypedValue typedValue = new TypedValue();
            // One TypedValue serves both attribute lookups. Each child is restyled only if the
            // footer contains it, and a null footer is ignored.
            Resources.Theme currentTheme = context.getTheme();
            TextView view = (TextView) footerView.findViewById(R.id.tv_special_tips);
            if (view != null) {
                currentTheme.resolveAttribute(R.attr.color_b1_71, typedValue, true);
                view.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
            ImageView imageView = (ImageView) footerView.findViewById(R.id.img_special_tips);
            if (imageView != null) {
                currentTheme.resolveAttribute(R.attr.attr_home_img_readmore, typedValue, true);
                imageView.setImageResource(typedValue.resourceId);
            }
        }
    }
}
