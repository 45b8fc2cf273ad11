package com.sybevik.jianshu.ui.h5.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.sybevik.jianshu.common.view.safewebview.AbsSafeWebView;

/**
 * The WebView of the in-app browser (BrowserActivity), with the safe defaults of AbsSafeWebView.
 */
public class BrowserWebView extends AbsSafeWebView {

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initExtraWebViewParams(WebSettings settings) {
    }
}
