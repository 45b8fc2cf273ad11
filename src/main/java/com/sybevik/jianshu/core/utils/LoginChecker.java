/*
 * Counts the user as logged in whenever the session manager holds a current user.
 */
package com.sybevik.jianshu.core.utils;

import com.sybevik.jianshu.core.user.UserSessionManager;

public class LoginChecker {

    public static boolean isLoggedIn() {
        return UserSessionManager.getInstance().getCurrentUser() != null;
    }
}
