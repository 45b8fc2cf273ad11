/*
 * A concrete AbsSafeWebView that hands the context to its parent and adds no extra WebSettings in
 * initExtraWebViewParams.
 */
package com.sybevik.jianshu.common.view.safewebview;

import android.content.Context;
import android.webkit.WebSettings;

import org.jetbrains.annotations.NotNull;

public class CustomSafeWebView extends AbsSafeWebView {

    public CustomSafeWebView(@NotNull Context mContext) {
        super(mContext);
    }

    @Override
    public void initExtraWebViewParams(@NotNull WebSettings settings) {

    }
}
