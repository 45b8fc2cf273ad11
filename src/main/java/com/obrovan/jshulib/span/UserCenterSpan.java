/*
 * A clickable span drawn in the theme's text_color_1 without underline. On click it parses text as
 * a user id and posts a bus request to open that user's center, but only when the context is an
 * Activity. The click is recorded for analytics in every case.
 */
package com.obrovan.jshulib.span;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import com.obrovan.jshulib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ParseUtil;

public class UserCenterSpan extends ClickableSpan {
    private Context context;
    private String text;

    /**
     * Leaves text null, so onClick passes parseLongOrZero a null.
     */
    UserCenterSpan(Context context) {
        this.context = context;
    }

    public UserCenterSpan(Context context, String text) {
        this.text = text;
        this.context = context;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (context instanceof Activity) {
            // Non-Activity contexts skip navigation but still reach the tracking call below.
            BusinessBus.post(context, "mainApps/toUserCenter", ParseUtil.parseLongOrZero(text), "简友圈_全部");
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override public void updateDrawState(TextPaint ds) {
        TypedValue value = new TypedValue();
        // The attribute must resolve to a color resource, because value.resourceId is passed to
        // getColor.
        context.getTheme().resolveAttribute(R.attr.text_color_1, value, true);
        ds.setColor(context.getResources().getColor(value.resourceId));
        ds.setUnderlineText(false);
    }
}
