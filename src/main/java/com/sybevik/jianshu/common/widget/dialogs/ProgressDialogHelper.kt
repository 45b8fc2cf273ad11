/*
 * Shows and hides one reusable cancelable progress dialog, acting only when its showing state
 * requires it and ActivityUtils.isActivityAlive accepts the context recorded by the last show
 * call.
 */
package com.sybevik.jianshu.common.widget.dialogs

import android.content.Context
import com.sybevik.jianshu.common.util.ActivityUtils

/**
 * Helper for progress dialog.
 */
class ProgressDialogHelper {
    var mActivity: Context? = null
    var mProgressDialog: CancelableProgressDialog? = null

    fun hideProgressDialog() {
        mProgressDialog?.let {
            if (it.isShowing && ActivityUtils.isActivityAlive(mActivity)) {
                mProgressDialog?.dismiss()
            }
        }
    }

    fun showProgressDialog(activity: Context) {
        mActivity = activity

        // The dialog is built from the first context passed and reused on later calls, even when a
        // different context is recorded.
        if (mProgressDialog == null) {
            mProgressDialog = CancelableProgressDialog(activity)
            mProgressDialog?.setCanceledOnTouchOutside(false)
        }

        mProgressDialog?.let {
            if (!it.isShowing && ActivityUtils.isActivityAlive(mActivity)) {
                it.show()
            }
        }
    }
}
