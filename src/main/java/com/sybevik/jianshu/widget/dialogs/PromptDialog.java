/*
 * Serves as a base prompt dialog with a title, a message and cancel and confirm texts. The setters
 * only store values; onCreate sets the base layout, sizes the window, then initView copies the
 * stored values into the views. Values must therefore be set before the first show, because
 * nothing reads them again later. Subclasses can return a layout id from getContentLayoutResId to
 * replace the message text. Cancel notifies its listener and dismisses, while confirm only
 * notifies, so confirm listeners must dismiss the dialog themselves.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.util.ShortcutHelper;

import jianshu.foundation.util.DeviceUtil;

public class PromptDialog extends Dialog {

    private static final int DEFAULT_HORIZONTAL_MARGIN = 20;
    private CharSequence mTitle;
    private CharSequence mContentText;
    private int mContentTextResId;
    private CharSequence mCancelText;
    private CharSequence mConfirmText;

    /**
     * The nested PromptDialog.OnCancelListener, called only from the cancel text; back press or a
     * touch outside does not reach it.
     */
    private OnCancelListener mOnCancelListener;
    private OnConfirmListener mOnConfirmListener;

    /**
     * Overrides Dialog.setTitle without calling super, so the window title stays unset and the
     * value is shown only in tv_title.
     */
    @Override public void setTitle(@NonNull CharSequence title) {
        this.mTitle = title;
    }

    protected CharSequence getTitle() {
        return this.mTitle;
    }

    public void setContentText(CharSequence contentText) {
        this.mContentText = contentText;
    }

    /**
     * A positive resource id takes precedence over mContentText in initView.
     */
    public void setContentTextResId(int contextTextResId) {
        this.mContentTextResId = contextTextResId;
    }

    public void setCancelText(CharSequence cancelText) {
        this.mCancelText = cancelText;
    }

    public void setConfirmText(CharSequence confirmText) {
        this.mConfirmText = confirmText;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.mOnConfirmListener = onConfirmListener;
    }

    public PromptDialog(Context context) {
        this(context, R.style.MySimpleDialog);
    }

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById lookups depend on this layout.
        setContentView(com.obrovan.haruki.R.layout.dialog_prompt_base);
        // Example: if the screen is 1080 px wide and 20 dp is 60 px, the window becomes 1080 - 120
        // = 960 px wide.
        resizeWindowWidth(DEFAULT_HORIZONTAL_MARGIN);
        initView();
    }

    private void initView() {
        // content
        if (getContentLayoutResId() > 0) {
            findViewById(R.id.tv_message).setVisibility(View.GONE);
            FrameLayout contentContainer = (FrameLayout) findViewById(R.id.content_container);
            LayoutInflater.from(getContext()).inflate(getContentLayoutResId(), contentContainer, true);
        } else {
            TextView txtContent = (TextView) findViewById(R.id.tv_message);
            txtContent.setVisibility(View.VISIBLE);
            // Stays empty when neither a resource id nor non-empty text was set.
            CharSequence content = "";
            if (mContentTextResId > 0) {
                content = getContext().getString(mContentTextResId);
            } else if (!TextUtils.isEmpty(mContentText)) {
                content = mContentText;
            }
            txtContent.setText(content);
        }
        // title
        CharSequence title;
        // A null or empty title is shown as blank.
        if (TextUtils.isEmpty(mTitle)) {
            title = "";
        } else {
            title = mTitle;
        }
        TextView txtTitle = (TextView) findViewById(com.obrovan.haruki.R.id.tv_title);
        txtTitle.setText(title);
        // cancel text
        TextView txtCancel = (TextView) findViewById(R.id.tv_cancel);
        CharSequence cancelText;
        if (TextUtils.isEmpty(mCancelText)) {
            // Falls back to the standard cancel label when no text was set.
            cancelText = getContext().getString(R.string.qu_xiao);
        } else {
            cancelText = mCancelText;
        }
        txtCancel.setText(cancelText);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Notifies before dismissing, so the listener runs while the dialog is still
                // showing.
                if (mOnCancelListener != null) mOnCancelListener.onCancel();
                dismiss();
            }
        });
        // confirm text
        TextView txtConfirm = (TextView) findViewById(R.id.tv_confirm);
        txtConfirm.setText(TextUtils.isEmpty(mConfirmText) ? getContext().getString(R.string.que_ding)
                                                           : mConfirmText);
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // No dismiss here; the confirm listener decides whether the dialog closes.
                if (mOnConfirmListener != null) mOnConfirmListener.onConfirm();
            }
        });
    }

    protected void resizeWindowWidth(int dpHorizontalMargin) {
        // Uses the full screen width as the base for the width calculation.
        int screenWidth = DeviceUtil.getScreenWidth();
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fit the dialog to the screen width minus the given margin on the left and right
        int horizontalMargin = ShortcutHelper.dp2px(dpHorizontalMargin);
        lp.width = screenWidth - horizontalMargin * 2;
        window.setAttributes(lp);
    }

    /**
     * Zero keeps the plain message text; subclasses return a positive layout id to supply their
     * own content.
     */
    protected int getContentLayoutResId() {
        return 0;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
