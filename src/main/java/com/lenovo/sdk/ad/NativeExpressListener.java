/*
 * Turns a template ad's show, render and click callbacks into events on the wrapper's listener.
 * Render success instead goes to TemplateAdWrapper.notifyRenderSuccess. Any event is skipped when
 * the wrapper has no listener.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

/**
 * 原生模板模板监听
 */
public class NativeExpressListener implements DMTemplateAd.AdListener {

    public final TemplateAdWrapper owner;
    public NativeExpressListener(TemplateAdWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onAdShow() {
        // One show callback yields two events, 103 and then 104, each behind its own null check.
        AdLog.i("#48 native express expose-->");
        if (this.owner.listener != null) {
            this.owner.listener.onEvent(new AdEvent.Builder(
                    103).build());
        }
        if (this.owner.listener != null) {
            this.owner.listener.onEvent(new AdEvent.Builder(
                    104).build());
        }
    }

    @Override
    public void onRenderSuccess() {
        TemplateAdWrapper.notifyRenderSuccess(this.owner);
    }

    @Override
    public void onRenderFail(int errCode, String errMsg) {
        AdLog.i("#48 native express render fail--> code: " + errCode + " msg:" + errMsg);
        if (this.owner.listener != null) {
            // Event 110 carries the SDK's render error code and message, so the listener can read
            // the cause.
            this.owner.listener.onEvent(new AdEvent.Builder(
                    110)
                    .setErrorInfo(errCode, errMsg)
                    .build());
        }
    }

    @Override
    public void onAdClick() {
        AdLog.i("#48 native express click-->");
        if (this.owner.listener != null) {
            this.owner.listener.onEvent(new AdEvent.Builder(
                    105).build());
        }
    }
}
