/*
 * Dialog base that applies the base_dialog theme by default, sets FLAG_ALT_FOCUSABLE_IM on its
 * window, and logs onCreate.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.obrovan.haruki.R;

public class BaseAnimationDialog extends Dialog{
    public BaseAnimationDialog(Context context) {
        this(context, R.style.base_dialog);
    }

    public BaseAnimationDialog(Context context, int theme) {
        super(context, theme);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // On a window that stays focusable, this flag tells the window manager the window need
            // not interact with the input method.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("--BaseDialog--", "BaseDialog 周期 onCreate -> this = " + this);
    }
}
