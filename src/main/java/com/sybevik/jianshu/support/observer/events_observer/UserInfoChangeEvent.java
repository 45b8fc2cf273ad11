/*
 * An observer event that carries a String about a change in user info and is identified by type 3.
 */
package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.support.observer.AbsEvent;

/**
 * 用户信息变化的事件
 */

public class UserInfoChangeEvent extends AbsEvent<String> {

    public static final int TYPE = 3;

    public UserInfoChangeEvent(String obj) {
        super(obj);
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
