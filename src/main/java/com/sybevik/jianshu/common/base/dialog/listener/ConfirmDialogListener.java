package com.sybevik.jianshu.common.base.dialog.listener;

/**
 * The two answers of a confirm dialog.
 */
public interface ConfirmDialogListener {
    void onConfirm();

    void onCancel();
}
