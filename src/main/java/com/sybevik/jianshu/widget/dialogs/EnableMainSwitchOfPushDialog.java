/*
 * Asks the user to turn on the main push switch. Confirming sends setPushEnable("on") and
 * dismisses at once, without waiting for the response. The local preference is set to enabled only
 * when the request succeeds, so on failure it keeps its old value.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.content.Context;

import com.sybevik.jianshu.HarukiApplication;
import com.sybevik.jianshu.R;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;

import jianshu.foundation.util.AppPreferences;

/**
 * 描述：启用总开关
 */

public class EnableMainSwitchOfPushDialog extends PromptDialog {

    /**
     * Builds the dialog and shows it in one call.
     */
    public static void newInstanceAndShow(Context context) {
        EnableMainSwitchOfPushDialog dialog = new EnableMainSwitchOfPushDialog(context);
        dialog.show();
    }

    public EnableMainSwitchOfPushDialog(Context context) {
        super(context);
        // Runs after super so the values are stored before onCreate builds the views, because
        // PromptDialog reads these fields only then.
        init();
    }

    private void init() {
        setTitle(getContext().getString(R.string.ti_shi));
        setContentText("您已关闭简书的关注更新推送,打开后才能收到TA的更新消息,现在打开?");
        setOnConfirmListener(new OnConfirmListener() {
            @Override public void onConfirm() {
                enableMainSwitchOfPush();
                // The base confirm button never dismisses by itself, so this call closes the
                // dialog.
                dismiss();
            }
        });

        setCanceledOnTouchOutside(true);
    }

    /**
     * 开启推送
     */
    private void enableMainSwitchOfPush() {
        CommentApi.getInstance().setPushEnable("on", new SimpleCallback<PushEnableEntity>() {
            @Override public void onSuccess(PushEnableEntity model) {
                // Uses the application instance as the context, which stays valid after this
                // dialog is dismissed.
                AppPreferences.setMainPushEnabled(HarukiApplication.getInstance(), true);
            }

            @Override public void onFailure(int resultCode, String message) {

            }

            @Override public void onCompleted() {

            }
        });
    }

}
