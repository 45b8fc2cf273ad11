package com.sybevik.jianshu.util.login;

import android.app.Activity;

/**
 * LoginChecker's login prompt under the name some screens use.
 */
public class LoginGuard {

    public static boolean requireLogin(Activity activity) {
        return LoginChecker.requireLogin(activity);
    }
}
