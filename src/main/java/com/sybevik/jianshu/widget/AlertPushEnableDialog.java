/*
 * Shows a dialog with cancel, confirm and a third "not mind me" view, and sends each click to a
 * listener the caller supplies. Callers set the message id and the third listener before the
 * dialog is first built, because onCreate reads the message id only once, when it sets up the
 * views. Cancel falls back to dismissing, while confirm and the third view do nothing without a
 * listener.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.base.dialog.BaseDialog;
import com.obrovan.haruki.R;

public class AlertPushEnableDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Zero keeps the layout's own message text; only positive ids replace it.
     */
    private int mAlertMessageId = 0;

    private View.OnClickListener mOnNoMoreMindListener;

    public AlertPushEnableDialog(Context context) {
        super(context);
    }

    public void setOnNoMoreMindListener(View.OnClickListener onNoMoreMindListener) {
        mOnNoMoreMindListener = onNoMoreMindListener;
    }

    /**
     * Takes effect only if called before onCreate builds the views.
     */
    public void setAlertMessage(int id){
        mAlertMessageId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_collection_push);
        setDefaultHorizontalMargin();
        // initView must run after setContentView, since it finds views by id.
        initView();
    }

    private void initView() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvCancel.setText(R.string.dont_open);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvConfirm.setText(R.string.please_open);

        findViewById(R.id.tv_not_mind_me).setOnClickListener(this);

        if(mAlertMessageId>0)
        {
            TextView tvMessage = (TextView) findViewById(R.id.message);
            tvMessage.setText(mAlertMessageId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The negative and positive listeners are inherited from BaseDialog; unlike
                // cancel, confirm does not dismiss the dialog when its listener is missing.
                if (mOnNegativeClickListener != null) {
                    mOnNegativeClickListener.onClick(v);
                } else {
                    dismiss();
                }
                break;
            case R.id.tv_confirm:
                if (mOnPositiveClickListener != null) {
                    mOnPositiveClickListener.onClick(v);
                }
                break;
            case R.id.tv_not_mind_me:
                if (mOnNoMoreMindListener != null) mOnNoMoreMindListener.onClick(v);
                break;
            default:
                break;
        }
    }
}
