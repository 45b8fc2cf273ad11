/*
 * Offers to enable push for one item, using a custom content layout in place of the plain message.
 * On confirm, if the stored main push switch is off, it also opens EnableMainSwitchOfPushDialog,
 * then notifies the optional listener and dismisses. The "don't remind me" text stores a
 * preference that turns the prompt off and closes the dialog.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.R;

import jianshu.foundation.util.AppPreferences;

public class EnableSomethingPushDialog extends PromptDialog {

    private OnEnablePushListener mOnEnablePushListener;

    public EnableSomethingPushDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTitle(getContext().getString(R.string.ti_shi));
        setCancelText(getContext().getString(com.obrovan.haruki.R.string.dont_open));
        setConfirmText(getContext().getString(com.obrovan.haruki.R.string.please_open));
        setOnConfirmListener(new OnConfirmListener() {
            @Override public void onConfirm() {
                // 打开总开关
                if (!AppPreferences.isMainPushEnabled(getContext())) {
                    EnableMainSwitchOfPushDialog.newInstanceAndShow(getContext());
                }
                // 打开当前元素
                if (mOnEnablePushListener != null) {
                    mOnEnablePushListener.onEnablePush();
                }
                dismiss();
            }
        });

        setCanceledOnTouchOutside(true);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets the base layout and inflates the custom content
        // layout; before that, findViewById returns null here.
        TextView txtRemindNever = (TextView) findViewById(com.obrovan.haruki.R.id.tv_not_mind_me_anymore);
        txtRemindNever.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //不再提醒
                AppPreferences.setShowEnablePushPrompt(getContext(), false);
                dismiss();
            }
        });
    }

    /**
     * A positive id makes PromptDialog hide its message text and inflate this layout instead, so
     * setContentText has no effect on this dialog.
     */
    @Override protected int getContentLayoutResId() {
        return com.obrovan.haruki.R.layout.dialog_content_enable_push;
    }

    /**
     * May stay null; confirm then only checks the main switch and dismisses.
     */
    public void setOnEnablePushListener(OnEnablePushListener onEnablePushListener) {
        mOnEnablePushListener = onEnablePushListener;
    }

    public interface OnEnablePushListener {
        void onEnablePush();
    }
}
