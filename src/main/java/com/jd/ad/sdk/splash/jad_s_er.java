/*
 * Forwards a click on a JADSplashSkipView to the skip view's jad_s_bo listener, if one is set.
 * That listener is cast to jad_s_cp, and its jad_s_an object and the clicked view are passed to
 * jad_s_an.jad_s_an. Then removeCallbacks is called on that object's jad_s_kx container when it
 * exists.
 */
package com.jd.ad.sdk.splash;

import android.view.View;
import android.widget.FrameLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 点击跳过View的监听器
 */
public class jad_s_er implements View.OnClickListener {

    public final JADSplashSkipView jad_s_an_2;

    public jad_s_er(JADSplashSkipView skipView) {
        this.jad_s_an_2 = skipView;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        JADSplashSkipView.jad_s_bo listener = jad_s_an_2.jad_s_bo;
        if (listener != null) {
            // The cast assumes any listener set on the skip view is a jad_s_cp; any other
            // implementation throws ClassCastException here.
            jad_s_cp callback = (jad_s_cp) listener;
            jad_s_an.jad_s_an(callback.jad_s_an, v);
            FrameLayout container = callback.jad_s_an.jad_s_kx;
            if (container != null) {
                container.removeCallbacks(null);
            }
        }
        // Tracking runs whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
