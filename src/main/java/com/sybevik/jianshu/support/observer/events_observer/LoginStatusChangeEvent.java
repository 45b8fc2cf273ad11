/*
 * Event wrapping a UserRB for login state changes; its type code 10 is the one
 * LoginStatusChangeObserver reports, which pairs the two.
 */
package com.sybevik.jianshu.support.observer.events_observer;

import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.support.observer.AbsEvent;

public class LoginStatusChangeEvent extends AbsEvent<UserRB>{

    public static final int TYPE = 10;
    public LoginStatusChangeEvent(UserRB object) {
        super(object);
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
