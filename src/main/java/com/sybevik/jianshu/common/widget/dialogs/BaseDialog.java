/*
 * Dialog base that falls back to the base_dialog theme and sets FLAG_ALT_FOCUSABLE_IM on its
 * window at construction.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sybevik.jianshu.common.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window window = getWindow();
        if (window != null) {
            // The flag is passed as both value and mask, so only that bit changes; with no window
            // the step is skipped.
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
