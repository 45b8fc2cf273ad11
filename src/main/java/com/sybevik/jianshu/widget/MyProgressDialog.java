/*
 * Shows a progress layout in a dialog using the app's simple dialog style. When an activity is
 * registered through setCancelActivity, the back key cancels the dialog and then forwards the
 * press to that activity. Without one, the back key keeps the Dialog default.
 */
package com.sybevik.jianshu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sybevik.jianshu.core.R;

public class MyProgressDialog extends Dialog {

    private Activity activity;
    private Activity cancelActivity;

    /**
     * autoDismiss decides whether touching outside cancels the dialog. The other constructor
     * leaves the Dialog default in place.
     */
    public MyProgressDialog(final Activity act, boolean autoDismiss) {
        super(act, R.style.MySimpleDialog);
        activity=act;
        setCanceledOnTouchOutside(autoDismiss);
    }

    public MyProgressDialog(final Activity act) {
        super(act, R.style.MySimpleDialog);
        activity=act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_progress);

    }

    public void setCancelActivity(Activity activity)
    {
        this.cancelActivity = activity;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only once a cancel activity is set. The dialog is
        // cancelled before that activity handles the press.
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelActivity != null) {
            cancel();
            cancelActivity.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
