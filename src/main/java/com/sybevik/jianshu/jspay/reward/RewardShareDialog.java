/*
 * Shows a dialog after a successful reward that offers to share the NoteShareContent to Weibo,
 * WeChat or WeChat Moments through one ShareController. Each share button calls shareToChannel
 * with a fixed channel number. After any tap, the DialogHelper's showDefault runs if a helper was
 * given, even after close. The only exception is a WeChat tap that returns early when the network
 * check fails.
 */
package com.sybevik.jianshu.jspay.reward;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.widget.dialogs.DialogHelper;
import com.sybevik.jianshu.jspay.R;

import haruki.jianshu.com.jsshare.share.ShareController;
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatShareInstance;

public class RewardShareDialog extends Dialog implements View.OnClickListener {
    private ShareController shareHelper;

    private DialogHelper listener;

    public RewardShareDialog(@NonNull Activity activity, NoteShareContent shareData, DialogHelper listener) {
        super(activity, R.style.MySimpleDialog);
        // One ShareController is created per dialog and reused for every button.
        shareHelper = new ShareController(activity, shareData);
        if (listener != null) this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_reward_success);
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        findViewById(R.id.tv_sina_weibo).setOnClickListener(this);
        findViewById(R.id.tv_wechat_moments).setOnClickListener(this);
        findViewById(R.id.tv_wechat).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close_dialog) {
            dismiss();
        } else if (i == R.id.tv_sina_weibo) {
            // Channel 3, for which NoteShareContent.getContent returns the full buildShareText
            // text.
            shareHelper.shareToChannel(3);
        } else {
            // When WechatShareInstance reports the network unusable, a WeChat tap does nothing,
            // and showDefault is skipped too.
            if (!WechatShareInstance.Companion.getInstance(AppContext.getContext()).isNetWorkEnvironmentEnable()) {
                return;
            }

            if (i == R.id.tv_wechat) {
                // Channel 1 is WeChat chat and channel 2 is Moments.
                shareHelper.shareToChannel(1);
            } else if (i == R.id.tv_wechat_moments) {
                shareHelper.shareToChannel(2);
            }
        }
        // Also reached after the close button, so showDefault follows dismiss.
        if (listener != null) listener.showDefault();
    }
}
