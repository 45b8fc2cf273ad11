/*
 * Relays a template ad's dislike callbacks to the wrapper's listener. Both closing and picking a
 * dislike item send event 106. Picking an item first empties the wrapper's container, so the ad
 * view is gone from screen.
 */
package com.lenovo.sdk.ad;

import android.widget.FrameLayout;

import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

/**
 * dislike 点击事件回调
 */
public class NativeDislikeListener implements DMTemplateAd.DislikeAdListener {

    public final TemplateAdWrapper owner;

    public NativeDislikeListener(TemplateAdWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onClose() {
        AdLog.i("#48 native express close-->");
        if (this.owner.listener != null) {
            this.owner.listener.onEvent(new AdEvent.Builder(
                    106).build());
        }
    }

    @Override
    public void onItemClick(int position, String itemText) {
        AdLog.i("#48 native express dislike item click-->" + itemText);
        FrameLayout layout = this.owner.container;
        if (layout != null) {
            // The views are removed before the event is sent, so the listener already sees an
            // empty container.
            layout.removeAllViews();
        }
            if (this.owner.listener != null) {
                this.owner.listener.onEvent(new AdEvent.Builder(
                        106).build());
            }
    }
}
