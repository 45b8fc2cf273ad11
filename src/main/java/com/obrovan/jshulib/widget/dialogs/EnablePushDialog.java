/*
 * Prompt built on CommonDialog that, when confirmed, asks the server to enable pushes and
 * dismisses at once without waiting for the reply. Title and message are set in the constructor,
 * before show, so CommonDialog's initViews picks them up. Only a successful response turns on the
 * local main push switch; failure and completion are ignored.
 */
package com.obrovan.jshulib.widget.dialogs;

import android.content.Context;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.PushEnableEntity;
import com.obrovan.jshulib.R;

import jianshu.foundation.util.SettingsUtil;

/**
 * 提示用户打开关注更新推送
 */
public class EnablePushDialog extends CommonDialog {
    public EnablePushDialog(Context context) {
        super(context);
        initUi();
    }

    /**
     * Distinct from CommonDialog's private initViews and never called during layout; it only
     * issues the push-enable request, run from the confirm listener.
     */
    private void initViews() {
        ApiManager.getInstance().getPushEnable("on", new DefaultHttpCallback<PushEnableEntity>() {
            @Override
            public void onSuccess(PushEnableEntity entity) {
                // The dialog is dismissed right after the request is sent, so the callback writes
                // the setting through the application context rather than the dialog's.
                SettingsUtil.setMainPushingSwitch(AppContext.getContext(), true);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailure(int errorCode, String errorDetail) {

            }
        });
    }

    private void initUi() {
        setTitle(getContext().getString(R.string.ti_shi));
        setMessage("您已关闭简书的关注更新推送,打开后才能收到TA的更新消息,现在打开?");

        setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                initViews();
                dismiss();
            }

        });
        setCanceledOnTouchOutside(true);
    }

    public static void showDialog(Context context) {
        EnablePushDialog enablePushDialog = new EnablePushDialog(context);
        enablePushDialog.show();
    }


}
