package com.sybevik.jianshu.core.utils;

import android.content.Context;

import com.sybevik.jianshu.core.user.UserSessionManager;

/**
 * LoginChecker under the name some screens use, with the signed-in user's id (-1 when signed out).
 */
public class AccountUtils extends LoginChecker {

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static long getUserId(Context context) {
        return UserSessionManager.getInstance().getCurrentUserId();
    }
}
