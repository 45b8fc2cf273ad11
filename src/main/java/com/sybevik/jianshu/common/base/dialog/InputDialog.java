package com.sybevik.jianshu.common.base.dialog;

import android.content.Context;

/**
 * The input dialog (common.widget.dialogs.InputDialog) under the package some screens import.
 */
public class InputDialog extends com.sybevik.jianshu.common.widget.dialogs.InputDialog {

    public InputDialog(Context context, int mode) {
        super(context, mode);
    }
}
