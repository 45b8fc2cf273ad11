/*
 * Shows a non-empty reply message from the reminder request as a short toast through the adapter's
 * appContext, reached via the dialog listener and follow callback; null data or an empty message
 * is ignored.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import android.text.TextUtils;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;

class UserFollowToastCallback extends DefaultHttpCallback<ResponseBean> {
    final UserFollowDialogListener dialogListener;

    UserFollowToastCallback(UserFollowDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onSuccess(ResponseBean data) {
        if (data != null && !TextUtils.isEmpty(data.message)) {
            SafeToast.showShort(dialogListener.callback.adapter.appContext, data.message);
        }
    }
}
