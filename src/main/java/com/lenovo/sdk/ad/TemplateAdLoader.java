/*
 * Loads a feed template ad. onStart posts a LoadTemplateTask to the activity's UI thread, and that
 * task hands this loader to the SDK as its listener. The SDK then calls onFailed or onSuccess. A
 * success wraps the ad in one TemplateAdWrapper and reports it through notifyLoaded. A null ad or
 * any thrown error becomes error 50004.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;

import com.domob.sdk.platform.interfaces.ad.DMLoadTemplateAdListener;
import com.domob.sdk.platform.interfaces.ad.DMTemplateAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告模板加载
 */
public class TemplateAdLoader extends BaseTemplateAd implements DMLoadTemplateAdListener {

    public TemplateAdLoader(Activity activity, AdRequest request, AdEventListener listener) {
        super(activity, request, listener);
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            AdLog.d("#48 native express --> aid--->" + this.request.aid
                    + " pid--->" + this.request.pid);
            // runOnUiThread runs the task at once when already on the UI thread and queues it
            // otherwise. When it is queued, a failure inside the SDK call is not caught by this
            // try block.
            this.activity.runOnUiThread(new LoadTemplateTask(this));
        } catch (Throwable e) {
            this.onError(new AdError2(20006,
                    "资源加载错误: #48 native express load error"));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        AdLog.i("#48 native express load fail--> code-> " + errCode + " msg-> " + errMsg);
        // The SDK's code and message are passed through unchanged.
        super.onError(new AdError2(errCode, errMsg));
    }

    @Override
    public void onSuccess(DMTemplateAd dmTemplateAd) {
        // When the base state is 2, the result is dropped without wrapping the ad or notifying
        // anyone.
        if (super.state == 2) {
            return;
        }
        try {
            if (dmTemplateAd != null) {
                AdLog.i("#48 native express load success-->");
                List<AdExpress> items = new ArrayList<>();
                items.add(new TemplateAdWrapper(dmTemplateAd, this.activity));
                // The list always holds exactly one wrapper, built with the loader's activity.
                super.notifyLoaded(items);
            } else {
                AdLog.i("#48 native express load fail, data empty-->");
                super.onError(new AdError2(50004, "广告返回为空！"));
            }
        } catch (Throwable e) {
            AdLog.i("#48 native express error---->50004 msg->广告返回为空！");
            super.onError(new AdError2(50004, "广告返回为空！"));
        }
    }
}
