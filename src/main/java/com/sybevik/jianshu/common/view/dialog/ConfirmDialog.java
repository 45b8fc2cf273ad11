package com.sybevik.jianshu.common.view.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The confirm dialog of base.dialog under its view name, with the listener names these screens use
 */
public class ConfirmDialog extends com.sybevik.jianshu.common.base.dialog.ConfirmDialog {

    public interface OnPositive {
        void onPositive();
    }

    public interface OnNegative {
        void onNegative();
    }

    public interface ViewInitializer {
        void onInitView(View view);
    }

    public interface ButtonCallback {
        void onShow(AlertDialog dialog);
    }

    public interface ContentViewBinder {
        void onBindContentView(View view);
    }

    public interface DialogCreatedListener {
        void onDialogCreated(AlertDialog dialog);
    }

    public interface NegativeClickListener {
        void onNegativeClick();
    }

    public ConfirmDialog(Context context, int mode) {
        super(context, mode);
    }

    public static AlertDialog show(Context context, String title, String message, String positive,
                                   final OnPositive onPositive, final OnNegative onNegative) {
        return show(context, title, message, positive, (String) null,
                onPositive == null ? null : (OnConfirmListener) onPositive::onPositive,
                onNegative == null ? null : (OnCancelListener) onNegative::onNegative);
    }

    public static AlertDialog showEditDialog(Context context, String title, int layoutRes, String positive, String negative,
                                             final ViewInitializer initializer, final ButtonCallback buttonCallback,
                                             final OnNegative onNegative) {
        return show(context, title, layoutRes, positive, negative,
                new ViewCallback() {
                    @Override
                    public void onViewCreated(View view) {
                        if (initializer != null) {
                            initializer.onInitView(view);
                        }
                    }
                },
                new DialogButtonCallback() {
                    @Override
                    public void onShow(AlertDialog dialog) {
                        if (buttonCallback != null) {
                            buttonCallback.onShow(dialog);
                        }
                    }
                },
                onNegative == null ? null : (OnCancelListener) onNegative::onNegative);
    }

    public static AlertDialog show(Context context, String title, int layoutRes, String positive, String negative,
                                   final ContentViewBinder binder, final DialogCreatedListener created,
                                   final NegativeClickListener onNegative) {
        return show(context, title, layoutRes, positive, negative,
                new ViewCallback() {
                    @Override
                    public void onViewCreated(View view) {
                        if (binder != null) {
                            binder.onBindContentView(view);
                        }
                    }
                },
                new DialogButtonCallback() {
                    @Override
                    public void onDialogCreated(AlertDialog dialog) {
                        if (created != null) {
                            created.onDialogCreated(dialog);
                        }
                    }
                },
                onNegative == null ? null : (OnCancelListener) onNegative::onNegativeClick);
    }
}
