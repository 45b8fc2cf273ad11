package com.sybevik.jianshu.common.bus.events;

/**
 * Posted when the user signs in or out.
 */
public class LoginStatusChangedEvent {
    public final boolean loggedIn;

    public LoginStatusChangedEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
