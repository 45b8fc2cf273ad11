/*
 * A UserCenterSpan built without text, so its click only records the analytics event and never
 * opens a user center. Drawing is inherited: theme text color without underline.
 */
package com.obrovan.jshulib.span;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DefaultUserCenterSpan extends UserCenterSpan {
    public DefaultUserCenterSpan(Context context) {
        super(context);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
    }
}
