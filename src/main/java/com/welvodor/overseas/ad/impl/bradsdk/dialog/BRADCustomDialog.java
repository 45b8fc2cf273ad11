package com.welvodor.overseas.ad.impl.bradsdk.dialog;

import android.app.Dialog;
import android.content.Context;

import com.welvodor.overseas.R;

/**
 * Base of the ADX SDK's dialogs: untitled, on a clear window (the CustomDialog style).
 */
public class BRADCustomDialog extends Dialog {

    public BRADCustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
