package com.sybevik.jianshu.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;

/**
 * The large progress dialog under its other name (see ProgressDialog)
 */
public class LargeProgressDialog extends ProgressDialog {

    public LargeProgressDialog(Context context, boolean cancel, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancel, cancelListener);
    }
}
