/*
 * Gate for actions that need a signed-in user: returns true at once when logged in; otherwise
 * returns false and, given an activity, shows a confirm dialog whose login button posts the login
 * start route on BusinessBus.
 */
package com.sybevik.jianshu.util.login;

import android.app.Activity;

import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.jsuser.R;

import jianshu.foundation.bus.BusinessBus;

public class LoginChecker {
    public static boolean requireLogin(final Activity activity) {
        if (com.sybevik.jianshu.core.utils.LoginChecker.isLoggedIn())
            return true;

        // With a null activity nothing is shown, so the caller just gets false.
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
                },
                new DialogUtils.NegativeCallback() {
                    // Cancel only closes the dialog; the method has already returned false by
                    // then.
                    @Override
                    public void onNegativeCallback() {

                    }
                });
        }
        return false;
    }
}
