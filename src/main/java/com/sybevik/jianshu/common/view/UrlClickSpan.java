package com.sybevik.jianshu.common.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import jianshu.foundation.bus.BusinessBus;

/**
 * 点击后在应用内浏览器打开 url 的文字链接
 */
public class UrlClickSpan extends ClickableSpan {

    private final String mUrl;
    private final boolean mUnderline;
    private final int mColor;
    private final boolean mHasColor;

    public UrlClickSpan(String url) {
        this.mUrl = url;
        this.mUnderline = true;
        this.mColor = 0;
        this.mHasColor = false;
    }

    public UrlClickSpan(String url, boolean underline, int color) {
        this.mUrl = url;
        this.mUnderline = underline;
        this.mColor = color;
        this.mHasColor = true;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void onClick(View widget) {
        BusinessBus.post(widget.getContext(), "mainApps/startBrowser", mUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (mHasColor) {
            ds.setColor(mColor);
        }
        ds.setUnderlineText(mUnderline);
    }
}
