/*
 * DMSplashAdListener that writes load and render results into a SplashAdapter's shared fields and
 * forwards AdEvents to the adapter's eventListener. Load success stores the ad, sends 101 and
 * starts rendering. Render success marks the adapter as rendered, makes the adapter the ad's
 * splash listener, and shows the ad in the adapter's container at once when showOnRender is set.
 * Load and render failures send 102 with the SDK's code and message.
 */
package com.lenovo.sdk.ad;

import com.domob.sdk.platform.interfaces.ad.DMSplashAdListener;
import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

public class SplashAdListener implements DMSplashAdListener {
    public final SplashAdapter adapter;

    public SplashAdListener(SplashAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadFail(int code, String message) {
        AdLog.i("#48 splash fail----> " + code + " ,msg: " + message);
        if (adapter.eventListener != null) {
            adapter.eventListener.onAdEvent(new AdEvent.Builder(102)
                    .setRequest(adapter.request)
                    .setError(code, message).build());
        }
    }

    @Override
    public void onLoadSuccess(DMTemplateAd dmTemplateAd) {
        adapter.splashAd = dmTemplateAd;
        AdLog.i("#48 splash loaded ----> ");
        if (adapter.eventListener != null) {
            adapter.eventListener.onAdEvent(new AdEvent.Builder(101)
                    .setRequest(adapter.request).build());
        }
        // Any Throwable from startRender is swallowed, so no event follows and the render
        // callbacks may never arrive.
        try {
            adapter.splashAd.startRender();
        } catch (Throwable e) {

        }

    }

    @Override
    public void onRenderFail(int code, String message) {
        AdLog.i("#48 splash render fail----> " + code + " ,msg: " + message);
        if (adapter.eventListener != null) {
            adapter.eventListener.onAdEvent(new AdEvent.Builder(102)
                    .setRequest(adapter.request)
                    .setError(code, message)
                    .build());
        }
    }

    @Override
    public void onRenderSuccess(DMTemplateAd dmTemplateAd) {
        // If no ad was stored, event 102 with code 40013 is sent and nothing more happens.
        if (adapter.splashAd == null) {
            AdLog.d("#48 splash error splash view is null---->");
            if (adapter.eventListener != null) {
                adapter.eventListener.onAdEvent(new AdEvent.Builder(102)
                        .setError(40013, "广告返回为空！").build());
            }
            return;
        }
        // Set before the showOnRender check, so the adapter knows the ad is rendered even if it is
        // not shown here.
        adapter.splashRendered = true;
        AdLog.d("#48 splash render success----> " + adapter.splashAd + " " + adapter.splashAd.getBidPrice());
        adapter.splashAd.setSplashAdListener(adapter);
        if (adapter.showOnRender && adapter.container != null) {
            // When the ad is not ready, only a log line is written; splashRendered stays true and
            // no event is sent.
            if (!adapter.splashAd.isReady()) {
                AdLog.i("#48 splash ----> 广告渲染成功,但是未准备好,展示失败");
                return;
            }
            // The container is emptied first, so the splash view is its only child.
            adapter.container.removeAllViews();
            adapter.splashAd.showSplashAd(adapter.container);
        }
    }
}
