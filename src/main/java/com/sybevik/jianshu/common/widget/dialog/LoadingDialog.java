package com.sybevik.jianshu.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;

/**
 * 转圈的加载框。cancelable 决定点外面能否取消；取消时回调 LoadingDialogListener
 */
public class LoadingDialog extends ProgressDialog {

    public interface LoadingDialogListener {
        void onCancelled();
    }

    private LoadingDialogListener listener;

    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        this(context, cancelable, null);
    }

    public LoadingDialog(Context context, boolean cancelable, LoadingDialogListener listener) {
        super(context, cancelable, null);
        this.listener = listener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (LoadingDialog.this.listener != null) {
                    LoadingDialog.this.listener.onCancelled();
                }
            }
        });
    }

    public void setListener(LoadingDialogListener listener) {
        this.listener = listener;
    }
}
