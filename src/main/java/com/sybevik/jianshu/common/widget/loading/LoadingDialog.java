package com.sybevik.jianshu.common.widget.loading;

import android.content.Context;

import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;

/**
 * 转圈的加载框；cancelable 决定点外面能否取消
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, cancelable, null);
    }
}
