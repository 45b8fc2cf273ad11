/*
 * Holds at most one reference each to a default and a non-cancelable progress dialog for one
 * activity, showing and dismissing them on request.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Activity;

import com.sybevik.jianshu.common.util.ActivityUtils;

/**
 * helper for creating and dismiss dialog of default/non-cancelable style
 */

public class DialogHelper {
    private Activity activity;
    private CancelableProgressDialog nonCancelableDialog;
    private CancelableProgressDialog defaultDialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses and clears the field only while ActivityUtils reports the activity valid;
     * otherwise the reference is kept.
     */
    public void dismissNonCancelable() {
        if (nonCancelableDialog != null && ActivityUtils.isActivityValid(activity)) {
            nonCancelableDialog.dismiss();
            nonCancelableDialog = null;
        }
    }

    public void dismissDefault() {
        if (defaultDialog != null && ActivityUtils.isActivityValid(activity)) {
            defaultDialog.dismiss();
            defaultDialog = null;
        }
    }

    /**
     * Each show builds a new dialog and overwrites the field, so a later dismiss acts only on the
     * latest one.
     */
    public void showNonCancelable() {
        nonCancelableDialog = new CancelableProgressDialog(activity, false);
        nonCancelableDialog.show();
    }

    public void showDefault() {
        defaultDialog = new CancelableProgressDialog(activity);
        defaultDialog.show();
    }
}
