/*
 * Guides a logged-in user on a matching device ROM through confirm dialogs that send them to
 * system settings. showIfNeeded decides whether to show from a stored first-time flag per use
 * type, then picks a path by ROM version. Versions containing "V3" go through showStep1WithDelay,
 * whose PositiveListener opens app details and a second later posts DelayedStepRunnable into
 * showStep2 and then showStep3. Other versions get only showStep1. For the main and comment types,
 * each cancel button clears that type's flag and toasts at once, and each final settings button
 * clears it and toasts two seconds later.
 */
package com.sybevik.jianshu.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.haruki.R;

import jianshu.foundation.AppState;
import jianshu.foundation.util.DeviceRomUtil;

public class OppoIntroUtil {

    public static void showIfNeeded(final Activity activity, final USE_TYPE useType) {
        if (!LoginChecker.isLoggedIn()) return;
        if (!DeviceRomUtil.OppoRom.isOppo()) return;
        // TYPE_SETTING always shows regardless of stored flags; main and comment show only while
        // their own first-time flag is still set.
        boolean needToShow = false;
        switch (useType) {
            case TYPE_MAIN:
                // Main and comment read separate stored flags, so each guide appears independently
                // of the other.
                needToShow = AppPreferences.isFirstOppoStart();
                break;
            case TYPE_COMMENT:
                needToShow = AppPreferences.isFirstOppoComment();
                break;
            case TYPE_SETTING:
                needToShow = true;
                break;
        }
        if (!needToShow) return;
        // The main-start flag is cleared for every use type, including comment and setting, before
        // any dialog appears.
        AppPreferences.resetFirstOppoStart();

        // The ROM version string picks the path: one containing "V3" gets the three-dialog
        // sequence, any other gets the single dialog.
        if (DeviceRomUtil.OppoRom.getColorOsVersion().contains("V3")) {
            AppPreferences.resetFirstOppoStart();
            showStep1WithDelay(activity, useType);
        } else {
            AppPreferences.resetFirstOppoStart();

            //其它
            showStep1(activity, useType);

        }


    }

    /**
     * Single-dialog path: the settings button opens the app's detail settings and clears the
     * matching flag; cancel clears it too.
     */
    private static void showStep1(final Activity activity, final USE_TYPE useType) {
        DialogUtils.showConfirmDialog(activity, null,
                activity.getString(R.string.oppo_intro_step_1),
                activity.getString(com.sybevik.jianshu.R.string.goto_setting),
                activity.getString(com.sybevik.jianshu.R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        DeviceUiUtils.openAppDetailSettingsForResult(activity);
                        // TYPE_SETTING has no case here, so opening settings from it changes no
                        // stored flag.
                        switch (useType) {
                            case TYPE_MAIN:
                                AppPreferences.resetFirstOppoStart();
                                break;
                            case TYPE_COMMENT:
                                AppPreferences.resetFirstOppoComment();
                                break;
                        }
                        // The toast is posted on the main looper two seconds after settings open
                        // and uses AppState's context, not the activity.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SafeToast.showToast(AppState.getContext(),
                                        AppState.getContext().getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success),
                                        0);
                            }
                        }, 2000);
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        // Cancel clears the same flag as the settings button but shows the toast
                        // right away, through the activity.
                        switch (useType) {
                            case TYPE_MAIN:
                                AppPreferences.resetFirstOppoStart();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                            case TYPE_COMMENT:
                                AppPreferences.resetFirstOppoComment();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                        }
                    }
                });
    }


    /**
     * Same first dialog as showStep1, but its settings button is a PositiveListener, which clears
     * no flag and instead chains into showStep2 after a delay.
     */
    private static void showStep1WithDelay(final Activity activity, final USE_TYPE useType) {
        DialogUtils.showConfirmDialog(activity, null,
                activity.getString(R.string.oppo_intro_step_1),
                activity.getString(com.sybevik.jianshu.R.string.goto_setting),
                activity.getString(com.sybevik.jianshu.R.string.qu_xiao), new PositiveListener(activity, useType), new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        switch (useType) {
                            case TYPE_MAIN:
                                AppPreferences.resetFirstOppoStart();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                            case TYPE_COMMENT:
                                AppPreferences.resetFirstOppoComment();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                        }
                    }
                });
    }

    /**
     * Package-private so DelayedStepRunnable can reach it; the next-step button clears nothing and
     * moves on to showStep3.
     */
    static void showStep2(final Activity activity, final USE_TYPE useType) {
        DialogUtils.showConfirmDialog(activity, null,
                activity.getString(R.string.oppo_intro_step_2),
                activity.getString(R.string.next_step),
                activity.getString(com.sybevik.jianshu.R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        // Step three is reached only from here; cancelling step two ends the
                        // sequence with the flag cleared.
                        showStep3(activity, useType);
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        switch (useType) {
                            case TYPE_MAIN:
                                AppPreferences.resetFirstOppoStart();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                            case TYPE_COMMENT:
                                AppPreferences.resetFirstOppoComment();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                        }
                    }
                });
    }

    /**
     * Final dialog: the settings button opens the startup app manager, clears the matching flag
     * and toasts two seconds later, mirroring showStep1's handling for app details.
     */
    private static void showStep3(final Activity activity, final USE_TYPE useType) {
        DialogUtils.showConfirmDialog(activity, null,
                activity.getString(R.string.oppo_intro_step_3),
                activity.getString(com.sybevik.jianshu.R.string.goto_setting),
                activity.getString(com.sybevik.jianshu.R.string.qu_xiao), new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        DeviceUiUtils.openStartupAppManager(activity);

                        switch (useType) {
                            case TYPE_MAIN:
                                AppPreferences.resetFirstOppoStart();
                                break;
                            case TYPE_COMMENT:
                                AppPreferences.resetFirstOppoComment();
                                break;
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SafeToast.showToast(AppState.getContext(),
                                        AppState.getContext().getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success),
                                        0);
                            }
                        }, 2000);

                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        switch (useType) {
                            case TYPE_MAIN:
                                AppPreferences.resetFirstOppoStart();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                            case TYPE_COMMENT:
                                AppPreferences.resetFirstOppoComment();
                                SafeToast.showShort(activity, activity.getString(com.sybevik.jianshu.R.string.set_oppo_intro_after_success));
                                break;
                        }
                    }
                });
    }


    /**
     * Chooses which stored first-time flag gates the guide and is cleared by it; TYPE_SETTING has
     * no flag of its own.
     */
    public enum USE_TYPE {
        TYPE_MAIN,
        TYPE_COMMENT,
        TYPE_SETTING
    }

}
