package com.sybevik.jianshu.common.view.safewebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with the unsafe defaults turned off: the system's own script bridges are removed and
 * file access is closed. Subclasses add their settings in initExtraWebViewParams, which every
 * constructor calls.
 */
public abstract class AbsSafeWebView extends WebView {

    public AbsSafeWebView(Context context) {
        super(context);
        initSafeWebView();
    }

    public AbsSafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSafeWebView();
    }

    public AbsSafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSafeWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSafeWebView() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSavePassword(false);
        initExtraWebViewParams(settings);
    }

    public void setWebClient(WebViewClient client) {
        setWebViewClient(client);
    }

    public abstract void initExtraWebViewParams(WebSettings settings);
}
