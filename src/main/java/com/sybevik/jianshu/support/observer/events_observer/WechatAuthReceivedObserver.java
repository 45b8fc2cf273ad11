/*
 * Delivers WeChat auth results to a listener. It takes events whose type equals
 * WechatAuthReceivedEvent.TYPE and passes on their String data. With a null listener, nothing is
 * forwarded.
 */
package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.support.observer.AbsEvent;
import com.sybevik.jianshu.support.observer.IEventObserver;

/**
 * 观察微信Auth结果数据变化的具体事件
 */

public class WechatAuthReceivedObserver implements IEventObserver {

    private WechatAuthReceivedListener mListener;

    public WechatAuthReceivedObserver(WechatAuthReceivedListener listener) {
        mListener = listener;
    }

    @Override
    public int getObserverEventType() {
        return WechatAuthReceivedEvent.TYPE;
    }

    @Override
    public void onChange(AbsEvent event) {
        if (mListener != null) {
            // The cast assumes that only WechatAuthReceivedEvent instances are dispatched for this
            // type. Any other class would throw ClassCastException.
            WechatAuthReceivedEvent realEvent = (WechatAuthReceivedEvent) event;
            mListener.onWechatAuthReceived(realEvent.getData());
        }
    }

    public interface WechatAuthReceivedListener {
        void onWechatAuthReceived(String str);
    }
}
