package com.sybevik.jianshu.ui.home.model;

import android.app.Dialog;
import android.content.Context;

/**
 * The lucky-prize dialog of the home page.
 */
public class HomeDialog extends Dialog {

    public HomeDialog(Context context) {
        super(context);
    }
}
