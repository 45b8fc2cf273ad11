/*
 * Passes each click on a view to the splash ad controller's static click dispatcher, then reports
 * the same click to the Sensors Data auto-track helper.
 */
package com.lenovo.sdk.ad;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ClickListener implements View.OnClickListener {
    public final SplashAdView2 controller;

    public ClickListener(SplashAdView2 controller) {
        this.controller = controller;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SplashAdView2.dispatchClick(controller, v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
