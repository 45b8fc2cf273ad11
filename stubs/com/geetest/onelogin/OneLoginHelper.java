// Stand-in for the Geetest OneLogin SDK (one-click login, not served by Maven Central). Its
// authorization screen is never opened here, so dismissing it does nothing.
package com.geetest.onelogin;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public void dismissAuthActivity() {
    }
}
