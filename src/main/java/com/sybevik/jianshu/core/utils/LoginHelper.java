package com.sybevik.jianshu.core.utils;

/**
 * LoginChecker under the name some screens use; isLogin is the same test as isLoggedIn.
 */
public class LoginHelper extends LoginChecker {

    public static boolean isLogin() {
        return isLoggedIn();
    }
}
