/*
 * When the push reminder dialog reports it is finished, sends addToNotebook keyed by the user id
 * plus the suffix ":user", and lets a UserFollowToastCallback show the reply.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.obrovan.jshulib.widget.dialogs.PushReminderDialog;

class UserFollowDialogListener implements PushReminderDialog.Callback2 {
    final UserFollowCallback callback;

    UserFollowDialogListener(UserFollowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinished() {
        ApiManager.getInstance().addToNotebook(callback.user.id + ":user", "", (HttpCallback) new UserFollowToastCallback(this));
    }
}
