package com.sybevik.jianshu.common.events.login;

/**
 * Posted when the user signs in or out.
 */
public class LoginStatusChangedEvent {
    public final boolean loggedIn;

    public LoginStatusChangedEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
