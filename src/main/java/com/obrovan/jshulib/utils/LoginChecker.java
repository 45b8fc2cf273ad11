/*
 * Gates an action on the user being logged in and offers a login prompt otherwise.
 */
package com.obrovan.jshulib.utils;

import android.app.Activity;

import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.obrovan.jshulib.R;

import jianshu.foundation.bus.BusinessBus;

public class LoginChecker {

    /**
     * Returns true only when already logged in. Otherwise it shows a confirm dialog if activity is
     * non-null, whose positive button posts the login route on BusinessBus, and returns false at
     * once. The caller must not proceed and has to be invoked again after login completes.
     */
    public static boolean checkLoginOrPrompt(final Activity activity) {
        if (com.sybevik.jianshu.core.utils.LoginChecker.isLoggedIn()) {
            return true;
        }
        if (activity != null) {
            DialogUtils.showConfirmDialog(
                    activity,
                    activity.getString(R.string.deng_lu),
                    activity.getString(R.string.need_login),
                    activity.getString(R.string.deng_lu),
                    activity.getString(R.string.qu_xiao),
                    new DialogUtils.PositiveCallback() {
                        @Override
                        public void onPositiveClicked() {
                            BusinessBus.post(activity, "login/start_login");
                        }
                    }, new DialogUtils.NegativeCallback() {
                        @Override
                        public void onNegativeCallback() {

                        }
                    }
            );
        }
        return false;
    }

}
