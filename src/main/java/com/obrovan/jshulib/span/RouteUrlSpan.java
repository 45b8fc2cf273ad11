/*
 * A URLSpan whose click opens its url through UrlRouter with the held Activity, replacing the
 * default link handling, and then records the click for analytics.
 */
package com.obrovan.jshulib.span;

import android.app.Activity;
import android.text.style.URLSpan;
import android.view.View;

import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RouteUrlSpan extends URLSpan {
    private String url;
    private Activity activity;

    public RouteUrlSpan(Activity activity, String url) {
        super(url);
        this.url = url;
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        // Routing runs before the click is tracked.
        UrlRouter.openUrl(activity, url);
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
