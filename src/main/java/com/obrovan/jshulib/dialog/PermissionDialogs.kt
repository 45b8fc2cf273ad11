package com.obrovan.jshulib.dialog

import android.app.Activity
import com.sybevik.jianshu.common.base.dialog.listener.ConfirmDialogListener
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils

/**
 * Asks the user to allow notifications in the app's settings; confirming or cancelling goes to
 * the listener.
 */
object PermissionDialogs {

    fun show(activity: Activity, listener: ConfirmDialogListener) {
        DialogUtils.showConfirmDialog(activity, "开启通知权限", "通知权限未开启，无法收到提醒，是否去设置中开启？",
                "去设置", "取消", false,
                { listener.onConfirm() }, { listener.onCancel() })
    }
}
