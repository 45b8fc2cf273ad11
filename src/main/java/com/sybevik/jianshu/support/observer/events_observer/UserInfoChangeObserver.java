/*
 * Forwards user-info change events, matched by UserInfoChangeEvent.TYPE, to a listener as the
 * event's String data. With a null listener it ignores them.
 */
package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.support.observer.AbsEvent;
import com.sybevik.jianshu.support.observer.IEventObserver;

/**
 * 观察用户信息变化的具体事件
 */

public class UserInfoChangeObserver implements IEventObserver {

    private OnUserInfoChangeListener mListener;

    public UserInfoChangeObserver(OnUserInfoChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getObserverEventType() {
        return UserInfoChangeEvent.TYPE;
    }

    @Override
    public void onChange(AbsEvent event) {
        if (mListener != null) {
            // The cast assumes that only events of the matching type, whose data is a String, are
            // delivered here.
            mListener.onUserInfoChange((String) event.getData());
        }
    }

    public interface OnUserInfoChangeListener {
        public void onUserInfoChange(String str);
    }
}
