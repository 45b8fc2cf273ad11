/*
 * An observer event that carries a String with the result of a WeChat auth and is identified by
 * type 7.
 */
package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.support.observer.AbsEvent;

/**
 * 微信Auth结果数据变化的事件
 */

public class WechatAuthReceivedEvent extends AbsEvent<String> {

    public static final int TYPE = 7;

    public WechatAuthReceivedEvent(String obj) {
        super(obj);
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
