/*
 * Holds at most one cancelable progress dialog per instance, shown over a given activity and
 * dismissed on demand.
 */
package com.sybevik.jianshu.jspay

import android.app.Activity
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog

open class ProgressProcessor {
    private var progressDialog: CancelableProgressDialog? = null

    fun hideProgress() {
        progressDialog?.let {
            it.dismiss()
            // Clearing the reference makes a repeated hideProgress call do nothing.
            progressDialog = null
        }
    }

    fun showProgress(activity: Activity) {
        showProgress(activity, null)
    }

    fun showProgress(activity: Activity, cancelCallback: CancelableProgressDialog.CancelCallback?) {
        // Dismisses any dialog still held first, so a repeated show never leaves an older dialog
        // on screen.
        hideProgress()
        progressDialog = CancelableProgressDialog(activity, false).apply {
            cancelCallback?.let {
                setCancelCallback(it)
            }
        }

        progressDialog?.show()
    }
}
