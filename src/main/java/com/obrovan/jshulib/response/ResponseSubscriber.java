/*
 * A base HTTP callback that shows the server message as a short toast for a successful
 * ResponseBean result. It also has helpers that post to the app EventBus. onCompleted does nothing
 * and onFailure defers to DefaultHttpCallback.
 */
package com.obrovan.jshulib.response;

import androidx.annotation.CallSuper;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.RequestState;
import com.sybevik.jianshu.core.http.models.ResponseBean;

import jianshu.foundation.event.EventBus;

public class ResponseSubscriber<T> extends DefaultHttpCallback<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
    }

    /**
     * Subclasses that override onSuccess must call super to keep the toast for ResponseBean
     * results.
     */
    @CallSuper
    @Override
    public void onSuccess(T t) {
        if (null != t && t instanceof ResponseBean) {
            SafeToast.showShort(AppContext.getContext(), ((ResponseBean) t).message);
        }
    }

    public void postEvent(Object event) {
        EventBus.getInstance().post(event);
    }

    /**
     * Posts a RequestState carrying the enabled flag and timestamp, so that subscribers to that
     * type receive it.
     */
    public void postFollowEvent(boolean enabled, long lastUpdated) {
        RequestState requestState = new RequestState();
        requestState.enabled = enabled;
        requestState.lastUpdated = lastUpdated;
        EventBus.getInstance().post(requestState);
    };
}
