/*
 * Custom LinearLayout that fills itself from the view_download_apk_confirm_limits_native layout,
 * whichever constructor is used. Each of the three constructors passes its arguments to the
 * superclass and then calls initView.
 */
package com.welvodor.overseas.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvodor.overseas.R;

public class DownloadApkConfirmLimitsNativeView extends LinearLayout {

    public DownloadApkConfirmLimitsNativeView(Context context) {
        super(context);
        initView(context);
    }

    public DownloadApkConfirmLimitsNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadApkConfirmLimitsNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated layout becomes a child of this view and the
        // returned view is this view itself.
        View view = inflater.inflate(R.layout.view_download_apk_confirm_limits_native, this, true);
        TextView limitTitle = view.findViewById(R.id.limit_title);
        TextView limitDec = view.findViewById(R.id.limit_dec);
    }

}
