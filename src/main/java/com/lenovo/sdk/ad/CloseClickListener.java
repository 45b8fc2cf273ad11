/*
 * Handles a tap on the splash ad's close control by stopping the controller's timer work, clearing
 * the extra value on the material's request and sending event 114 with the controller's info to
 * its listener.
 */
package com.lenovo.sdk.ad;

import android.os.Handler;
import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CloseClickListener implements View.OnClickListener {
    public final SplashAdView2 controller;

    public CloseClickListener(SplashAdView2 controller) {
        this.controller = controller;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Handler handler = controller.timerHandler;
        if (handler != null) {
            // A null token removes every pending callback and message, so no timer tick can fire
            // after the ad is closed.
            handler.removeCallbacksAndMessages(null);
        }

        if (controller.material != null) controller.material.request.setExtra("");

        if (controller.listener != null) controller.listener.onEvent(new AdEvent.Builder(114).withInfo(controller.info).build());
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
