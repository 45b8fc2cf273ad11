/*
 * Shows a comment-entry dialog with a like toggle. onCreate inflates the layout and routes every
 * tap to onClick, which either flips a like flag or forwards close and publish taps, together with
 * that flag, to the registered listeners. Callers read the typed text through getComment.
 */
package com.sybevik.jianshu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obrovan.haruki.R;

public class ArticleCommentDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the like state; it is the value handed to both listeners, and the checkbox is set from
     * it rather than read.
     */
    private boolean mIsChecked;
    private EditText mInput;
    private CheckBox mCbLike;
    private OnClickWithCheckedListener mPositiveClickListener;
    private OnClickWithCheckedListener mNegativeClickListener;

    public ArticleCommentDialog(Context context) {
        super(context, R.style.MySimpleDialog);
    }

    public void addPositiveListener(OnClickWithCheckedListener l) {
        mPositiveClickListener = l;
    }

    public void addNegativeListener(OnClickWithCheckedListener l) {
        mNegativeClickListener = l;
    }

    /**
     * mInput stays null until onCreate binds the views, so before the dialog is first shown this
     * returns an empty string.
     */
    public String getComment() {
        return mInput == null ? "" : mInput.getText().toString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_article_comment);
        initView();
    }

    private void initView() {
        mInput = (EditText) findViewById(R.id.input_comment);
        mCbLike = (CheckBox) findViewById(R.id.cb_like);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_publish_comment).setOnClickListener(this);
        findViewById(R.id.ll_like).setOnClickListener(this);
        mCbLike.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_like:
            case R.id.cb_like:
                // Tapping either the row or the checkbox flips the flag and then forces the
                // checkbox to match it, so the view and the flag stay equal.
                mIsChecked = !mIsChecked;
                mCbLike.setChecked(mIsChecked);
                break;
            case R.id.tv_close:
                // A registered listener replaces the default dismiss, so that listener must close
                // the dialog itself if it should close.
                if (mNegativeClickListener != null)
                    mNegativeClickListener.onClickWithChecked(v, mIsChecked);
                else
                    dismiss();
                break;
            case R.id.tv_publish_comment:
                if (mPositiveClickListener != null)
                    mPositiveClickListener.onClickWithChecked(v, mIsChecked);
                else
                    dismiss();
                break;
        }
    }

    public interface OnClickWithCheckedListener {
        void onClickWithChecked(View v, boolean isChecked);
    }
}
