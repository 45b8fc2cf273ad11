package com.sybevik.jianshu.common.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * 确认框：标题（可空）、内容或自定义布局、确定和取消按钮。确定回调 OnConfirmListener，取消按钮回调
 * OnCancelListener；按钮文字为空时不显示该按钮。
 */
public class ConfirmDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    /**
     * 单选项被点中（两个名字，实现其一即可）
     */
    public interface OnChoiceListener {
        default void onChoice(DialogInterface dialog, int which) {
        }

        default void onSelect(DialogInterface dialog, int which) {
        }
    }

    /**
     * 自定义布局加载后回调（几个名字，实现其一即可）
     */
    public interface ViewCallback {
        default void onViewCreated(View view) {
        }

        default void onBindView(View view) {
        }

        default void onInflated(View view) {
        }
    }

    /**
     * 对话框建好（onDialogCreated）和显示后按钮可用时（onShow 等）回调
     */
    public interface DialogButtonCallback {
        default void onDialogCreated(AlertDialog dialog) {
        }

        default void onShow(AlertDialog dialog) {
        }

        default void onButtonReady(AlertDialog dialog) {
        }

        default void onDialogShown(AlertDialog dialog) {
        }
    }

    private final Context context;
    private final int mode;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveClickListener;

    public ConfirmDialog(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setPositiveButton(String text) {
        this.positiveText = text;
        return this;
    }

    public ConfirmDialog setNegativeButton(String text) {
        this.negativeText = text;
        return this;
    }

    public ConfirmDialog setPositiveClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
        return this;
    }

    public AlertDialog show() {
        final AlertDialog[] shown = new AlertDialog[1];
        shown[0] = show(context, title, message, positiveText, negativeText, true, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(shown[0].getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        }, null);
        return shown[0];
    }

    // ---- static forms ----

    public static AlertDialog show(Context context, String message, boolean cancelable, OnConfirmListener onConfirm) {
        return show(context, null, message, context.getString(android.R.string.ok), null, cancelable, onConfirm, null);
    }

    public static AlertDialog show(Context context, String title, String message, String positive,
                                   OnConfirmListener onConfirm, OnCancelListener onCancel) {
        return show(context, title, message, positive, null, true, onConfirm, onCancel);
    }

    public static AlertDialog show(Context context, String title, String message, String positive, String negative,
                                   OnConfirmListener onConfirm, OnCancelListener onCancel) {
        return show(context, title, message, positive, negative, true, onConfirm, onCancel);
    }

    public static AlertDialog show(Context context, String title, String message, String positive, String negative,
                                   boolean cancelable, OnConfirmListener onConfirm, OnCancelListener onCancel) {
        AlertDialog.Builder builder = builder(context, title, positive, negative, onConfirm, onCancel).setCancelable(cancelable);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog show(Context context, String title, int layoutRes, String positive, String negative,
                                   ViewCallback viewCallback, DialogButtonCallback buttonCallback, OnCancelListener onCancel) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        if (viewCallback != null) {
            viewCallback.onInflated(view);
            viewCallback.onViewCreated(view);
            viewCallback.onBindView(view);
        }
        AlertDialog dialog = builder(context, title, positive, negative, null, onCancel).setView(view).create();
        if (buttonCallback != null) {
            buttonCallback.onDialogCreated(dialog);
        }
        dialog.show();
        if (buttonCallback != null) {
            buttonCallback.onShow(dialog);
            buttonCallback.onButtonReady(dialog);
            buttonCallback.onDialogShown(dialog);
        }
        return dialog;
    }

    public static AlertDialog showEditDialog(Context context, String title, int layoutRes, String positive, String negative,
                                             ViewCallback viewCallback, DialogButtonCallback buttonCallback, OnCancelListener onCancel) {
        return show(context, title, layoutRes, positive, negative, viewCallback, buttonCallback, onCancel);
    }

    public static AlertDialog showCustomViewDialog(Context context, String title, int layoutRes, String positive, String negative,
                                                   ViewCallback viewCallback, DialogButtonCallback buttonCallback, OnCancelListener onCancel) {
        return show(context, title, layoutRes, positive, negative, viewCallback, buttonCallback, onCancel);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String positive, String negative,
                                                OnConfirmListener onConfirm, OnCancelListener onCancel) {
        return show(context, title, message, positive, negative, onConfirm, onCancel);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative,
                                         OnConfirmListener onConfirm, OnCancelListener onCancel) {
        return show(context, title, message, positive, negative, onConfirm, onCancel);
    }

    public static AlertDialog showDialogWithDismiss(Context context, String title, String message, String positive, String negative,
                                                    OnConfirmListener onConfirm, OnCancelListener onCancel, final OnDismissListener onDismiss) {
        AlertDialog dialog = show(context, title, message, positive, negative, onConfirm, onCancel);
        if (onDismiss != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onDismiss.onDismiss(d);
                }
            });
        }
        return dialog;
    }

    public static AlertDialog showTipDialog(Context context, String title, String message, String positive,
                                            OnConfirmListener onConfirm, OnCancelListener onCancel) {
        return show(context, title, message, positive, null, onConfirm, onCancel);
    }

    public static AlertDialog showSingleChoiceDialog(Context context, String title, CharSequence[] items, int checkedItem,
                                                     String positive, String negative, final OnChoiceListener onChoice,
                                                     OnConfirmListener onConfirm, OnCancelListener onCancel) {
        AlertDialog dialog = builder(context, title, positive, negative, onConfirm, onCancel)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onChoice != null) {
                            onChoice.onChoice(d, which);
                            onChoice.onSelect(d, which);
                        }
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    private static AlertDialog.Builder builder(Context context, String title, String positive, String negative,
                                               final OnConfirmListener onConfirm, final OnCancelListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onConfirm != null) {
                        onConfirm.onConfirm();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (onCancel != null) {
                        onCancel.onCancel();
                    }
                }
            });
        }
        return builder;
    }
}
