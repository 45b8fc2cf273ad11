/*
 * Shows a progress dialog with the pop_progress layout. When setCancelActivity has supplied an
 * activity, the back key cancels the dialog and then passes the back press on to that activity;
 * otherwise the key gets the default handling.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sybevik.jianshu.core.R;

public class MyProgressDialog extends Dialog {

    private Activity activity;
    private Activity cancelActivity;

    /**
     * autoDismiss decides whether a touch outside the dialog cancels it.
     */
    public MyProgressDialog(Activity act, boolean autoDismiss) {
        super(act, R.style.MySimpleDialog);
        activity = act;
        this.setCanceledOnTouchOutside(autoDismiss);
    }

    public MyProgressDialog(Activity act) {
        super(act, R.style.MySimpleDialog);
        activity = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_progress);
    }

    public void setCancelActivity(Activity act) {
        cancelActivity = act;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only when a cancel activity is set: it cancels first, then calls
        // that activity's onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelActivity != null) {
            cancel();
            cancelActivity.onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
