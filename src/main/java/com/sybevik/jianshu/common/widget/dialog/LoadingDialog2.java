package com.sybevik.jianshu.common.widget.dialog;

import android.content.Context;

import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;

/**
 * 转圈的加载框；cancelable 决定点外面能否取消
 */
public class LoadingDialog2 extends ProgressDialog {

    public LoadingDialog2(Context context) {
        this(context, true);
    }

    public LoadingDialog2(Context context, boolean cancelable) {
        super(context, cancelable, null);
    }
}
