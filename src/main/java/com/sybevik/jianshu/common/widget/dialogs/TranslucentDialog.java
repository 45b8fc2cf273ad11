/*
 * Dialog that uses the platform's translucent, title-less theme unless a theme is passed.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;

public class TranslucentDialog extends Dialog {
    public TranslucentDialog(Context context) {
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public TranslucentDialog(Context context, int theme) {
        super(context, theme);
    }
}
