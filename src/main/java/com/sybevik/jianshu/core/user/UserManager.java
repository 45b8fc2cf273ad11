package com.sybevik.jianshu.core.user;

/**
 * The name most screens use for the signed-in user's session. There is one session, kept by
 * UserSessionManager; this hands it out.
 */
public class UserManager {

    private UserManager() {
    }

    public static UserSessionManager getInstance() {
        return UserSessionManager.getInstance();
    }
}
