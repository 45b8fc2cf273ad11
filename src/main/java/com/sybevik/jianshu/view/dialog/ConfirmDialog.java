package com.sybevik.jianshu.view.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's confirm dialogs ({@link com.sybevik.jianshu.common.base.dialog.ConfirmDialog}) under the
 * names that older screens use.
 */
public class ConfirmDialog extends com.sybevik.jianshu.common.base.dialog.ConfirmDialog {

    public ConfirmDialog(Context context, int mode) {
        super(context, mode);
    }

    /** Told when the custom layout is inflated. */
    public interface DialogViewCallback extends ViewCallback {
    }

    /** Told when the dialog is created ({@link #onCreated}) and when it shows. */
    public interface DialogCallback extends DialogButtonCallback {
        default void onCreated(AlertDialog dialog) {
        }

        @Override
        default void onDialogCreated(AlertDialog dialog) {
            onCreated(dialog);
        }
    }

    public static AlertDialog showAlert(Context context, String title, String message, String positive,
                                        OnConfirmListener onConfirm, OnCancelListener onCancel) {
        return showTipDialog(context, title, message, positive, onConfirm, onCancel);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String positive, String negative,
                                          OnConfirmListener onConfirm, OnCancelListener onCancel) {
        return show(context, title, message, positive, negative, onConfirm, onCancel);
    }

    public static AlertDialog showCustomDialog(Context context, String title, int layoutRes, String positive, String negative,
                                               ViewCallback viewCallback, DialogButtonCallback buttonCallback, OnCancelListener onCancel) {
        return show(context, title, layoutRes, positive, negative, viewCallback, buttonCallback, onCancel);
    }

    public static AlertDialog showWithLayout(Context context, String title, int layoutRes, String positive, String negative,
                                             ViewCallback viewCallback, DialogButtonCallback buttonCallback, OnCancelListener onCancel) {
        return show(context, title, layoutRes, positive, negative, viewCallback, buttonCallback, onCancel);
    }
}
