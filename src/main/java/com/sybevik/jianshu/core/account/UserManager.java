package com.sybevik.jianshu.core.account;

import com.sybevik.jianshu.core.user.UserSessionManager;

/**
 * The name some screens use for the signed-in user's session, kept by UserSessionManager.
 */
public class UserManager {

    private UserManager() {
    }

    public static UserSessionManager getInstance() {
        return UserSessionManager.getInstance();
    }
}
