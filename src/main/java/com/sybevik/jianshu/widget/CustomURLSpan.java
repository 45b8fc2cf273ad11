/*
 * URL span whose click opens its link through the app's UrlRouter in the given activity, then
 * reports the click to Sensors Data.
 */
package com.sybevik.jianshu.widget;

import android.app.Activity;
import android.text.style.URLSpan;
import android.view.View;

import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomURLSpan extends URLSpan {
    private String mUrl;
    private Activity mActivity;

    public CustomURLSpan(Activity activity, String url) {
        super(url);
        this.mUrl = url;
        this.mActivity = activity;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View widget) {
        // Overriding onClick replaces URLSpan's default handling, which would start a view intent
        // for the URL.
        UrlRouter.open(this.mActivity, mUrl);
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
