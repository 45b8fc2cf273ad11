/*
 * Progress Dialog that shows the pop_progress layout. On the back key it cancels itself and then
 * tells an optional CancelCallback. Only the two-argument constructor sets whether an outside
 * touch cancels it.
 */
package com.sybevik.jianshu.common.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sybevik.jianshu.common.R;

public class CancelableProgressDialog extends Dialog {
    private CancelCallback cancelCallback;

    public CancelableProgressDialog(Context context, boolean cancel) {
        super(context, R.style.MySimpleDialog);
        this.setCanceledOnTouchOutside(cancel);
    }

    public CancelableProgressDialog(Context context) {
        super(context, R.style.MySimpleDialog);
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so Dialog's own back handling does not also run.
        // cancel() comes first, so the callback sees an already cancelled dialog. Every other key
        // goes to Dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public interface CancelCallback {
        void onCancel();
    }
}
