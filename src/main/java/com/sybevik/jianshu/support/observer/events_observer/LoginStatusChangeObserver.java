/*
 * Bridges login status events to a listener: it declares interest in LoginStatusChangeEvent's type
 * code and forwards each event's UserRB to the listener.
 */
package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.support.observer.AbsEvent;
import com.sybevik.jianshu.support.observer.IEventObserver;

import java.lang.ref.WeakReference;

public class LoginStatusChangeObserver implements IEventObserver {

    /**
     * Held weakly so the observer does not keep the listener alive; once the listener is
     * collected, onChange does nothing.
     */
    private WeakReference<LoginStatusChangeListener> changeListener;

    public LoginStatusChangeObserver(LoginStatusChangeListener l) {
        changeListener = new WeakReference<>(l);
    }


    @Override
    public int getObserverEventType() {
        return LoginStatusChangeEvent.TYPE;
    }

    @Override
    public void onChange(AbsEvent event) {
        LoginStatusChangeListener listener = changeListener.get();
        if (listener != null) {

            // The cast relies on only events with the matching type code arriving here; another
            // event class would throw ClassCastException. A null event casts to null and is
            // skipped.
            LoginStatusChangeEvent e = (LoginStatusChangeEvent) event;
            if (e != null) {
                listener.onLoginStatusChange(e.getData());
            }
        }
    }

    public static interface LoginStatusChangeListener {
        void onLoginStatusChange(UserRB loginStatus);
    }
}
